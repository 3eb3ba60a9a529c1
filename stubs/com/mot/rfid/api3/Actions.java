/* Stand-in for the RFID3 Java API of Motorola readers (see RFIDReader): the reader's actions and the queue of tags it has read. */
package com.mot.rfid.api3;

import java.util.LinkedList;

public class Actions {
	public final Inventory Inventory;
	private final LinkedList<TagData> readTags = new LinkedList<TagData>();

	Actions(RFIDReader reader) {
		this.Inventory = new Inventory(reader, this);
	}

	/** Takes up to maxTags of the tags read so far off the queue; null when there are none. */
	public synchronized TagData[] getReadTags(int maxTags) {
		if (readTags.isEmpty())
			return null;
		TagData[] tags = new TagData[Math.min(maxTags, readTags.size())];
		for (int i = 0; i < tags.length; i++)
			tags[i] = readTags.removeFirst();
		return tags;
	}

	synchronized void addReadTag(String epc) {
		readTags.add(new TagData(epc));
	}
}
