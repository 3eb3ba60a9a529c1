/* Stand-in for the NurApi SDK of Nordic ID readers (see NurApi): the callbacks of the reader module. */
package com.nordicid.nurapi;

public interface NurApiListener {
	void triggeredReadEvent(NurEventTriggeredRead event);
	void traceTagEvent(NurEventTraceTag event);
	void programmingProgressEvent(NurEventProgrammingProgress event);
	void logEvent(int level, String message);
	void inventoryStreamEvent(NurEventInventory event);
	void inventoryExtendedStreamEvent(NurEventInventory event);
	void frequencyHopEvent(NurEventFrequencyHop event);
	void disconnectedEvent();
	void deviceSearchEvent(NurEventDeviceInfo event);
	void debugMessageEvent(String message);
	/**
	 * This stub's connect never calls this, unlike the real NurApi, which calls it once the link
	 * is up.
	 */
	void connectedEvent();
	void clientDisconnectedEvent(NurEventClientInfo event);
	void clientConnectedEvent(NurEventClientInfo event);
	void bootEvent(String message);
	void IOChangeEvent(NurEventIOChange event);
	void autotuneEvent(NurEventAutotune event);
	void epcEnumEvent(NurEventEpcEnum event);
	void nxpEasAlarmEvent(NurEventNxpAlarm event);
	void tagTrackingChangeEvent(NurEventTagTrackingChange event);
	void tagTrackingScanEvent(NurEventTagTrackingData event);
}
