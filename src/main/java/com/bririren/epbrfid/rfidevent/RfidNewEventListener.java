/*
 * Callback contract: implementers receive an RfidEvent through rfidNewReadEvent.
 */
package com.bririren.epbrfid.rfidevent;

import java.util.EventListener;

public interface RfidNewEventListener extends EventListener {
    public void rfidNewReadEvent(RfidEvent evt);
}
