package com.bririren.epbrfid.rfidevent;

import com.bririren.epbrfid.common.RfidTagInfo;

import java.util.EventObject;
import java.util.HashMap;

/**
 * Carries the reader's tag map, keyed by tag ID, to the listeners.
 */
public class RfidEvent extends EventObject {
    private HashMap<String, RfidTagInfo> hashMapTag;

    public RfidEvent(Object source, HashMap<String, RfidTagInfo> hashMapTag) {
        super(source);
        this.hashMapTag = hashMapTag;
    }

    public HashMap<String, RfidTagInfo> getHashMapTag() {
        return hashMapTag;
    }
}
