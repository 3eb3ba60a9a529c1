/* Stand-in for the RFID3 Java API of Motorola readers (see RFIDReader): one tag read. */
package com.mot.rfid.api3;

public class TagData {
	private final String tagId;

	TagData(String tagId) {
		this.tagId = tagId;
	}

	public String getTagID() {
		return tagId;
	}
}
