/*
 * Wraps one com.mot.rfid.api3 RFIDReader. connect opens it and registers eventsListener, and
 * startRead clears the session map and starts an inventory. The reader's read callbacks then
 * decode each tag and pass events out to two listener sets. Both sets are raw HashSets made on the
 * first add, so adding the same listener twice keeps one copy. Calls go in the order connect,
 * startRead, stopRead, then disconnect or dispose. stopRead and disconnect return quietly when
 * there is no reader.
 */
package com.bririren.epbrfid.motorola;

import com.bririren.epbrfid.common.RfidDecode;
import com.bririren.epbrfid.common.RfidLogger;
import com.bririren.epbrfid.common.RfidTagInfo;
import com.bririren.epbrfid.rfidevent.RfidEvent;
import com.bririren.epbrfid.rfidevent.RfidEventListener;
import com.bririren.epbrfid.rfidevent.RfidNewEventListener;
import com.mot.rfid.api3.RFIDReader;
import com.mot.rfid.api3.RfidEventsListener;
import com.mot.rfid.api3.RfidReadEvents;
import com.mot.rfid.api3.TagData;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * Keeps a single Motorola reader per JVM in static state, with the same rules as
 * NordicidRfidReader. hashMapTag maps each EPC string to its decoded info for the current read
 * session, and startRead empties it.
 */
public class MotorolaRfidReader {
	private static HashMap<String, RfidTagInfo> hashMapTag = new HashMap<String, RfidTagInfo>();
	/**
	 * Counts tag reads since the last regular notification. It only counts while regular listeners
	 * exist, and startRead does not reset it, so a partial count carries over into the next
	 * session.
	 */
	private static int eventCount = 0;
	private static Collection listeners = null;
	private static Collection listenersNew = null;
	/**
	 * Null while not connected: a failed connect, disconnect and dispose all set it back to null.
	 */
	private static RFIDReader reader = null;

	public static void addRfidEventListener(RfidEventListener listener) {
		if (listeners == null) {
			listeners = new HashSet();
		}
		listeners.add(listener);
	}

	public static void removeRfidEventListener(RfidEventListener listener) {
		if (listeners != null) {
			listeners.remove(listener);
		}
	}

	public static void removeAllRfidEventListener() {
		if (listeners != null) {
			listeners.clear();
		}
	}

	/**
	 * Listeners run on the caller's thread in HashSet order. Called from eventReadNotify, that is
	 * the reader's callback thread, with hashMapTag locked.
	 */
	public static void notifyListeners(RfidEvent event) {
		if (listeners != null) {
			Iterator iter = listeners.iterator();
			RfidEventListener listener;
			while (iter.hasNext()) {
				listener = (RfidEventListener) iter.next();
				listener.rfidReadEvent(event);
			}
		}
	}

	public static void addRfidNewEventListener(RfidNewEventListener listenerNew) {
		if (listenersNew == null) {
			listenersNew = new HashSet();
		}
		listenersNew.add(listenerNew);
	}

	public static void removeRfidNewEventListener(RfidNewEventListener listenerNew) {
		if (listenersNew != null) {
			listenersNew.remove(listenerNew);
		}
	}

	public static void removeAllRfidNewEventListener() {
		if (listenersNew != null) {
			listenersNew.clear();
		}
	}

	public static void notifyNewListeners(RfidEvent event) {
		if (listenersNew != null) {
			Iterator iter = listenersNew.iterator();
			RfidNewEventListener listenerNew;
			while (iter.hasNext()) {
				listenerNew = (RfidNewEventListener) iter.next();
				listenerNew.rfidNewReadEvent(event);
			}
		}
	}

	/**
	 * port is the reader's host name and baudrate its port number. On any failure the reader is
	 * dropped, so the next connect builds a new one.
	 */
	public static void connect(String port, int baudrate) throws Exception {
		try {
			reader = new RFIDReader(port, baudrate, 0);
			reader.connect();
			// Registered only after the connection is up, so a failed connect drops a reader that
			// never got the listener.
			reader.Events.addEventsListener(eventsListener);
		}catch(Exception ex) {
			reader = null;
			throw ex;
		}
	}

	public static void startRead() throws Exception {
		try {
			// Every tag in this session counts as new and fires a new-tag event again.
			synchronized (hashMapTag) {
				hashMapTag.clear();
			}
			// Uses reader without a null check, so connect must have succeeded first.
			reader.Actions.Inventory.perform();
			RfidLogger.logDebug("startRead()");
		}catch(Exception ex) {
			throw ex;
		}
	}

	public static void stopRead() throws Exception {
		try {
			if (reader == null)
				return;

			reader.Actions.Inventory.stop();
			RfidLogger.logDebug("stopRead()");
		}catch(Exception ex) {
			throw ex;
		}
	}

	public static void disconnect() throws Exception {
		try {
			if (reader == null)
				return;

			reader.disconnect();
			RfidLogger.logDebug("disconnect()");
		}catch(Exception ex) {
			throw ex;
		}finally {
			// Runs even when disconnect throws, so a later connect always starts from a new
			// reader.
			reader = null;
		}
	}

	public static void dispose() {
		try {
			if (reader != null) {
				// Each step swallows its own exception so the later clean-up steps still run.
				try { reader.disconnect(); }catch(Exception ex) {}
				reader = null;
			}

			if (hashMapTag != null) {
				try { hashMapTag.clear(); }catch(Exception ex) {}
			}

			if (listeners != null) {
				try { listeners.clear(); }catch(Exception ex) {}
				listeners = null;
			}
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	private static RfidEventsListener eventsListener = new RfidEventsListener() {

		public void eventReadNotify(RfidReadEvents readEvents) {
			TagData[] tags = reader.Actions.getReadTags(100);
			if (tags == null)
				return;
			// The lock stops startRead's clear from landing in the middle of a batch, and
			// listeners get this live map, not a copy.
			synchronized (hashMapTag) {
				for (TagData tag : tags) {
					String tagId = tag.getTagID();
					RfidTagInfo rfidTagInfo = hashMapTag.get(tagId);
					if (rfidTagInfo == null) {
						// decode returns a fresh info with readCount 0, so a first sighting ends
						// at 1. A tag that fails to decode is still stored, with status F.
						rfidTagInfo = RfidDecode.decode(tagId);
						rfidTagInfo.readCount += 1;
						hashMapTag.put(tagId, rfidTagInfo);

						// Inside the anonymous class, this is the RfidEventsListener, so that is
						// the event's source.
						RfidEvent event = new RfidEvent(this, hashMapTag);
						notifyNewListeners(event);
					}else {
						rfidTagInfo.readCount += 1;
					}

					// notify regular listeners on every fifth tag read
					if (listeners != null) {
						eventCount += 1;
						// Example: three new tags in one batch and then two more reads bring
						// eventCount to 5, which fires one event and resets the count to 0.
						if (eventCount >= 5) {
							eventCount = 0;

							RfidEvent event = new RfidEvent(this, hashMapTag);
							notifyListeners(event);
						}
					}
				}
				RfidLogger.logDebug("hashMapTag.size()=" + hashMapTag.size());
			}
		}
	};
}
