/* Stand-in for the RFID3 Java API of Motorola readers (see RFIDReader): the callback told that tags were read. */
package com.mot.rfid.api3;

public interface RfidEventsListener {
	void eventReadNotify(RfidReadEvents event);
}
