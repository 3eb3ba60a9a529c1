package com.bririren.epbrfid.common;

/**
 * One tag as a reader reports it: the decoded ID fields, the decode status ("S" or "F") with its
 * message, and how many times the tag was read in the current session.
 */
public class RfidTagInfo {
	public String tagId;
	public String pluId;
	public String stkId;
	public String color;
	public String size;
	public int seqNo;
	public String status;
	public String message;
	public int readCount;
}
