/* Stand-in for the NurApi SDK of Nordic ID readers (see NurApi): the tags an inventory has found, one entry an EPC. */
package com.nordicid.nurapi;

import java.util.ArrayList;
import java.util.List;

public class NurTagStorage {
	private final List<NurTag> tags = new ArrayList<NurTag>();

	public int size() {
		return tags.size();
	}

	public NurTag get(int index) {
		return tags.get(index);
	}

	void add(String epc) {
		for (NurTag tag : tags) {
			if (tag.getEpcString().equals(epc))
				return;
		}
		tags.add(new NurTag(epc));
	}

	void clear() {
		tags.clear();
	}
}
