/*
 * Drives a serial-connected Nordic ID reader through NurApi as a static, single-instance service
 * and turns its inventory stream into events for two listener sets. Callers run connect(), may
 * then set the transmit level or write tag memory, and use startRead() and stopRead() before
 * disconnect() or dispose(). The callback apiListener walks the reader's tag storage on each
 * stream event and records every EPC in the shared hashMapTag with a read count. It notifies the
 * new-tag listeners when an EPC first appears and the regular listeners every fifth storage entry.
 * All state is static, so only one reader is handled at a time.
 */
package com.bririren.epbrfid.nordicid;

import com.bririren.epbrfid.common.RfidDecode;
import com.bririren.epbrfid.common.RfidLogger;
import com.bririren.epbrfid.common.RfidTagInfo;
import com.bririren.epbrfid.common.TxLevelInfo;
import com.bririren.epbrfid.rfidevent.RfidEvent;
import com.bririren.epbrfid.rfidevent.RfidEventListener;
import com.bririren.epbrfid.rfidevent.RfidNewEventListener;
import com.nordicid.nurapi.NurApi;
import com.nordicid.nurapi.NurApiListener;
import com.nordicid.nurapi.NurApiSerialTransport;
import com.nordicid.nurapi.NurApiTransport;
import com.nordicid.nurapi.NurEventAutotune;
import com.nordicid.nurapi.NurEventClientInfo;
import com.nordicid.nurapi.NurEventDeviceInfo;
import com.nordicid.nurapi.NurEventEpcEnum;
import com.nordicid.nurapi.NurEventFrequencyHop;
import com.nordicid.nurapi.NurEventIOChange;
import com.nordicid.nurapi.NurEventInventory;
import com.nordicid.nurapi.NurEventNxpAlarm;
import com.nordicid.nurapi.NurEventProgrammingProgress;
import com.nordicid.nurapi.NurEventTagTrackingChange;
import com.nordicid.nurapi.NurEventTagTrackingData;
import com.nordicid.nurapi.NurEventTraceTag;
import com.nordicid.nurapi.NurEventTriggeredRead;
import com.nordicid.nurapi.NurTag;
import com.nordicid.nurapi.NurTagStorage;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class NordicidRfidReader {
	/**
	 * EPC string to decoded tag info. It is cleared by startRead() and filled on the NurApi event
	 * thread, and both sides hold the storage object's lock.
	 */
	private static HashMap<String, RfidTagInfo> hashMapTag = new HashMap<String, RfidTagInfo>();
	/**
	 * Counts storage entries across stream events, not distinct tags, and is reset to 0 each time
	 * it reaches 5.
	 */
	private static int eventCount = 0;
	/**
	 * Created lazily as a HashSet, so adding the same listener twice keeps one entry.
	 */
	private static Collection listeners = null;
	private static Collection listenersNew = null;
	private static NurApi nurApi = null;
	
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
	 * Calls listeners synchronously on the caller's thread. From inventoryStreamEvent that is the
	 * event thread, still holding the storage lock, so a listener must not add or remove listeners
	 * inside the callback: the HashSet iterator would throw ConcurrentModificationException.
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
	 * Creates the NurApi object only once and registers apiListener on it. Each call attaches a
	 * fresh serial transport, connects, then empties the reader's tag buffer.
	 */
	public static void connect(String port, int baudrate) throws Exception {
		try {
			if (nurApi == null) {
				nurApi = new NurApi();
				nurApi.setLogToStdout(true);
				nurApi.setListener(apiListener);
			}
			
			NurApiTransport nurApiTransport = new NurApiSerialTransport(port, baudrate);
			nurApi.setTransport(nurApiTransport);
			nurApi.connect();
			
			nurApi.clearIdBuffer(true);
			
		}catch(Exception ex) {
			// On any failure the API object is disposed and dropped, so the next connect() builds
			// a new one. If construction itself failed, dispose() hits null and that exception is
			// swallowed.
			try { nurApi.dispose(); }catch(Exception exx) {}
			nurApi = null;
			throw ex;
			
		}
	}
	
	/**
	 * Returns a fixed list of 20 levels. The index is what setTxLevel expects: 0 is the strongest
	 * ("500mW") and each step is weaker, down to 19 ("6mW").
	 */
	public static List<TxLevelInfo> getTxLevelList() throws Exception {
		List<TxLevelInfo> txLevelList = new ArrayList<TxLevelInfo>();
		TxLevelInfo txLevelInfo;
		txLevelInfo = new TxLevelInfo(0, "500mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(1, "398mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(2, "316mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(3, "251mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(4, "200mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(5, "158mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(6, "126mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(7, "100mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(8, "79mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(9, "63mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(10, "50mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(11, "40mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(12, "32mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(13, "25mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(14, "20mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(15, "16mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(16, "13mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(17, "10mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(18, "8mW");
		txLevelList.add(txLevelInfo);
		
		txLevelInfo = new TxLevelInfo(19, "6mW");
		txLevelList.add(txLevelInfo);
		
		return txLevelList;
	}
	
	/**
	 * Requires a successful connect(); with no API object the call fails with
	 * NullPointerException.
	 */
	public static void setTxLevel(int txLevel) throws Exception {
		try {
			nurApi.setSetupTxLevel(txLevel);
		}catch(Exception ex) {
			throw ex;
		}
	}
	
	public static boolean writeTagEpc(String targetTagEpc, String newTagEpc) throws Exception {
		try {
			byte [] targetEpcData = NurApi.hexStringToByteArray(targetTagEpc);
			byte [] newTagEpcData = NurApi.hexStringToByteArray(newTagEpc);
			// Lengths are byte counts of the decoded hex. For example, a 24-character EPC gives 12
			// bytes. A failed write throws, so the method never returns false.
			nurApi.writeEpcByEpc(targetEpcData, targetEpcData.length, newTagEpcData.length, newTagEpcData);
			return true;
		}catch(Exception ex) {
			throw ex;
		}
	}

	public static boolean writeTagUser(String targetTagEpc, String userTag) throws Exception {
		try {
			byte [] targetTagEpcData = NurApi.hexStringToByteArray(targetTagEpc);
			byte [] userTagData = NurApi.hexStringToByteArray(userTag);
			// bank 3 = user memory, starting at word 0
			nurApi.writeTagByEpc(targetTagEpcData, 3, 0, userTagData.length, userTagData);
			return true;
		}catch(Exception ex) {
			throw ex;
		}
	}
	
	public static void startRead() throws Exception {
		try {
			// Resets read counts so every tag in this session counts as new and fires a new-tag
			// event again. The event thread fills the map under the storage lock.
			synchronized (nurApi.getStorage()) {
				hashMapTag.clear();
			}
			// The map is cleared before the reader buffer and before streaming starts, so the
			// first stream event already finds an empty map.
			nurApi.clearIdBuffer(true);
			nurApi.startInventoryStream();	
			RfidLogger.logDebug("startRead()");
		}catch(Exception ex) {
			throw ex;
		}
	}
	public static void stopRead() throws Exception {
		try {
			if (nurApi == null)
				return;
			
			nurApi.stopInventoryStream();
			RfidLogger.logDebug("stopRead()");
		}catch(Exception ex) {
			throw ex;
		}
	}
	
	/**
	 * The finally block disposes and nulls the API even when disconnect() throws, so reading again
	 * always needs a new connect().
	 */
	public static void disconnect() throws Exception {
		try {
			if (nurApi == null)
				return;
			
			nurApi.disconnect();	
			RfidLogger.logDebug("disconnect()");
		}catch(Exception ex) {
			throw ex;
		}finally {
			try { nurApi.dispose(); }catch(Exception ex) {}
			nurApi = null;				
		}
	}
	
	/**
	 * Swallows every error and leaves the class ready for a new connect(), with an empty tag map
	 * and no regular listeners.
	 */
	public static void dispose() {
		try {
			if (nurApi != null) {
				try { nurApi.dispose(); }catch(Exception ex) {}
				nurApi = null;				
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
	
	
	
	/**
	 * Created during class initialisation, before any static method can run, so connect() always
	 * finds it set. Only inventoryStreamEvent does any work; every other callback is empty.
	 */
	private static NurApiListener apiListener = new NurApiListener() {

		public void triggeredReadEvent(NurEventTriggeredRead arg0) {
		}

		public void traceTagEvent(NurEventTraceTag arg0) {
		}

		public void programmingProgressEvent(NurEventProgrammingProgress arg0) {
		}

		public void logEvent(int arg0, String arg1) {
		}

		// Walks the whole storage each time, so a tag still held there gains one readCount per
		// stream event.
		public void inventoryStreamEvent(NurEventInventory inventoryEvent) {
			NurTagStorage apiStorage = nurApi.getStorage();
			synchronized (apiStorage) {
				for (int n=0; n<apiStorage.size(); n++) {
					NurTag tag = apiStorage.get(n);
					String tagId = tag.getEpcString();
					RfidTagInfo rfidTagInfo = hashMapTag.get(tagId);
					if (rfidTagInfo == null) {
						// First sighting: the EPC is decoded, counted once, stored, and only then
						// reported to the new-tag listeners, so they already see it in the map.
						rfidTagInfo = RfidDecode.decode(tagId);
						rfidTagInfo.readCount += 1;
						hashMapTag.put(tagId, rfidTagInfo);
		
						// Here `this` is the anonymous listener object, not a NordicidRfidReader
						// instance.
						RfidEvent event = new RfidEvent(this, hashMapTag);
						notifyNewListeners(event);
					}else {
						rfidTagInfo.readCount += 1;
					}
		
					// notify regular listeners on every fifth tag read
					if (listeners != null) {
						// With 3 tags in storage, the first event takes the count to 3. The second
						// event reaches 5 on its second tag, notifies, resets, and ends at 1, so
						// notifications can fire part-way through a pass.
						eventCount += 1;
						if (eventCount >= 5) {
							eventCount = 0;
		
							RfidEvent event = new RfidEvent(this, hashMapTag);
							notifyListeners(event);
						}
					}
				}
				RfidLogger.logDebug("hashMapTag.size()=" + hashMapTag.size());
			}

			// Restarts streaming whenever an event reports that the stream stopped, so reading
			// goes on without a new startRead() call.
			if(inventoryEvent.stopped) {
				try {					
					RfidLogger.logDebug("Restarting stream");
					nurApi.startInventoryStream();
				}catch(Exception e) {
					e.printStackTrace();
				}
			}
		}

		public void inventoryExtendedStreamEvent(NurEventInventory arg0) {
		}

		public void frequencyHopEvent(NurEventFrequencyHop arg0) {
		}

		public void disconnectedEvent() {
		}

		public void deviceSearchEvent(NurEventDeviceInfo arg0) {
		}

		public void debugMessageEvent(String arg0) {
		}

		public void connectedEvent() {
		}

		public void clientDisconnectedEvent(NurEventClientInfo arg0) {
		}

		public void clientConnectedEvent(NurEventClientInfo arg0) {
		}

		public void bootEvent(String arg0) {
		}

		public void IOChangeEvent(NurEventIOChange arg0) {
		}

		public void autotuneEvent(NurEventAutotune arg0) {
		}

		public void epcEnumEvent(NurEventEpcEnum arg0) {
		}

		public void nxpEasAlarmEvent(NurEventNxpAlarm arg0) {
		}

		public void tagTrackingChangeEvent(NurEventTagTrackingChange arg0) {
		}

		public void tagTrackingScanEvent(NurEventTagTrackingData arg0) {
		}
	};
}
