/*
 * Console harness that registers one object with RfidReader as both a plain and a new-tag listener
 * and connects a Nordic ID reader on a fixed serial port. It reads for ten minutes, printing the
 * tag-map size of each event, then stops, disconnects, removes all listeners and disposes.
 */
package com.bririren.epbrfid;

import com.bririren.epbrfid.common.RfidTagInfo;
import com.bririren.epbrfid.rfidevent.RfidEvent;
import com.bririren.epbrfid.rfidevent.RfidEventListener;
import com.bririren.epbrfid.rfidevent.RfidNewEventListener;

import java.util.HashMap;

public class RfidReaderTest implements RfidEventListener, RfidNewEventListener {

    @Override
    public void rfidReadEvent(RfidEvent evt) {
        // Prints only the tag count from the map the event carries.
        HashMap<String, RfidTagInfo> hashMapTag = evt.getHashMapTag();
        System.out.println("--------------------------------------------------------");
        System.out.println("hashMapTag size=" + hashMapTag.size());
    }

    /**
     * Prints the same output as rfidReadEvent, so the two event kinds are told apart only by when
     * they appear.
     */
    @Override
    public void rfidNewReadEvent(RfidEvent evt) {
        HashMap<String, RfidTagInfo> hashMapTag = evt.getHashMapTag();
        System.out.println("--------------------------------------------------------");
        System.out.println("hashMapTag size=" + hashMapTag.size());
    }

    public static void main(String[] args) {
        try{
            RfidReaderTest rfidListenerTest = new RfidReaderTest();
            // Set before the listeners are added, because registration goes to the backend this
            // names.
            RfidReader.readerName = RfidReader.READER_NORDICID;
            String port = "COM7";
            int baudrate = 115200;
            
            // 發生事件時通知
            RfidReader.addRfidEventListener(rfidListenerTest);
            // 只會收到新標籤清單(只會收到一次)
            RfidReader.addRfidNewEventListener(rfidListenerTest);

            System.out.println("connect()");
            RfidReader.connect(port, baudrate);

            RfidReader.setTxLevel(19);
            
            System.out.println("startRead()");
            RfidReader.startRead();
            System.out.println("sleep 600000");
            // 10*60*1000 = 600000 ms; the main thread only sleeps while events are delivered.
            Thread.sleep(10*60*1000);
            System.out.println("stopRead()");
            RfidReader.stopRead();
            RfidReader.disconnect();
            RfidReader.removeAllRfidEventListener();
            RfidReader.removeAllRfidNewEventListener();
            RfidReader.dispose();
            System.out.println("End");            
        }catch(Exception ex){
            // Any exception skips the remaining teardown steps and is only printed.
            ex.printStackTrace();
        }
    }

} // end RfidReaderTest
