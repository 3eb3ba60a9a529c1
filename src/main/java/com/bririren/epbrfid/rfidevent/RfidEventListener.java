package com.bririren.epbrfid.rfidevent;

import java.util.EventListener;

/**
 * Callback type for delivering RfidEvent objects; receives the whole tag list of the session.
 */
public interface RfidEventListener extends EventListener {
    public void rfidReadEvent(RfidEvent evt);
}
