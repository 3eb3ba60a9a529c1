/* Stand-in for the RFID3 Java API of Motorola readers (see RFIDReader): the reader's event listeners. */
package com.mot.rfid.api3;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Events {
	private final List<RfidEventsListener> listeners = new CopyOnWriteArrayList<RfidEventsListener>();

	public void addEventsListener(RfidEventsListener listener) {
		listeners.add(listener);
	}

	void notifyRead(Object source) {
		for (RfidEventsListener listener : listeners)
			listener.eventReadNotify(new RfidReadEvents(source));
	}
}
