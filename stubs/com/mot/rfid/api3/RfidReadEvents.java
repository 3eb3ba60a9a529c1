/* Stand-in for the RFID3 Java API of Motorola readers (see RFIDReader): the event saying that tags were read. */
package com.mot.rfid.api3;

import java.util.EventObject;

public class RfidReadEvents extends EventObject {
	public RfidReadEvents(Object source) {
		super(source);
	}
}
