/* Stand-in for the NurApi SDK of Nordic ID readers (see NurApi): one tag in the tag storage. */
package com.nordicid.nurapi;

public class NurTag {
	private final String epc;

	NurTag(String epc) {
		this.epc = epc;
	}

	public String getEpcString() {
		return epc;
	}
}
