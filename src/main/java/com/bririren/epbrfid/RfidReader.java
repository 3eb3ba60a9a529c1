/*
 * Static front end that forwards each reader operation to the Nordic ID or the Motorola backend.
 * The backend is chosen on every call by comparing the public readerName string with
 * READER_NORDICID or READER_MOTOROLA. Callers add listeners, connect, optionally set the transmit
 * level and call startRead, then tear down with stopRead, disconnect and dispose. When developFlg
 * is set, connect, setTxLevel and disconnect do nothing, and startRead starts a one-second Timer
 * that fills a shared static map with demo tags and pushes it through the chosen backend's notify
 * methods, so listeners still get events without hardware. Any other readerName makes most
 * operations fail with "No Support Reader".
 */
package com.bririren.epbrfid;

import com.bririren.epbrfid.common.MachineInfo;
import com.bririren.epbrfid.common.RfidTagInfo;
import com.bririren.epbrfid.common.TxLevelInfo;
import com.bririren.epbrfid.motorola.MotorolaRfidReader;
import com.bririren.epbrfid.nordicid.NordicidRfidReader;
import com.bririren.epbrfid.rfidevent.RfidEvent;
import com.bririren.epbrfid.rfidevent.RfidEventListener;
import com.bririren.epbrfid.rfidevent.RfidNewEventListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RfidReader {

    // 開發測試用
    public static boolean developFlg = false;

    // Reader Name
    public static String readerName = "NORDICID"; // 預設

    /**
     * Demo tag map keyed by tagId. One instance lasts for the class lifetime and is handed to
     * every demo event, so listeners keep seeing the same map with rising counts.
     */
    private static HashMap<String, RfidTagInfo> hashMapTag = new HashMap<String, RfidTagInfo>();

    // 開發測試用
    private static Timer timer = null;
    /**
     * Clears the map when init is true, refills it when it is empty, then adds one to readCount of
     * every entry. A fresh fill holds 22 tags: one failure tag, ten failure tags from the first
     * loop, one success tag and ten success tags from the second. Each key differs in its trailing
     * characters, so none overwrites another. Each new tag starts at readCount 1 from its own
     * increment, so right after a fresh fill every count is 2, and each later call without init
     * adds 1.
     */
    private static void buildDemoData(boolean init) {
        try {
            if (init) {
                hashMapTag.clear();
            }
            if (hashMapTag.size() <= 0) {
                String tagId = "";
                String pluId = "";
                String stkId = "";
                String color = "";
                String size = "";
                RfidTagInfo rfidTagInfo = null;

                tagId = "\u202DD37E6F96\u202C\u202D3C19B906\u202D62B28BD0\u202C000000X1";
                pluId = "MWTOECP9HXXBLX1";
                stkId = "MWTOECP9HX1";
                color = "X1";
                size = "X1";
                rfidTagInfo = new RfidTagInfo();
                rfidTagInfo.tagId = tagId;
                rfidTagInfo.pluId = pluId;
                rfidTagInfo.stkId = stkId;
                rfidTagInfo.color = color;
                rfidTagInfo.size = size;
                rfidTagInfo.seqNo = 1;
                rfidTagInfo.status = "F";
                rfidTagInfo.message = "Failure";
                rfidTagInfo.readCount++;
                hashMapTag.put(rfidTagInfo.tagId, rfidTagInfo);

                for (int i = 0; i < 10; i++) {
                    tagId = "\u202DD37E6F96\u202C\u202D3C19B906\u202D62B28BD0\u202C000000D" + i;
                    pluId = "XWTOECP9HZ" + i + "W" + i + "S" + i;
                    stkId = "XWTOECP9HZ" + i;
                    color = "W" + i;
                    size = "S" + i;
                    rfidTagInfo = new RfidTagInfo();
                    rfidTagInfo.tagId = tagId;
                    rfidTagInfo.pluId = pluId;
                    rfidTagInfo.stkId = stkId;
                    rfidTagInfo.color = color;
                    rfidTagInfo.size = size;
                    rfidTagInfo.seqNo = 1;
                    rfidTagInfo.status = "F";
                    rfidTagInfo.message = "Failure";
                    rfidTagInfo.readCount++;
                    hashMapTag.put(rfidTagInfo.tagId, rfidTagInfo);
                }

                tagId = "\u202DD37E6F96\u202C\u202D3C19B906\u202D62B28BD0\u202C0000004C";
                pluId = "MWTOECP9H09BLMM";
                stkId = "MWTOECP9H09";
                color = "BL";
                size = "MM";
                rfidTagInfo = new RfidTagInfo();
                rfidTagInfo.tagId = tagId;
                rfidTagInfo.pluId = pluId;
                rfidTagInfo.stkId = stkId;
                rfidTagInfo.color = color;
                rfidTagInfo.size = size;
                rfidTagInfo.seqNo = 1;
                rfidTagInfo.status = "S";
                rfidTagInfo.message = "Success";
                rfidTagInfo.readCount++;
                hashMapTag.put(rfidTagInfo.tagId, rfidTagInfo);

                for (int i = 0; i < 10; i++) {
                    tagId = "\u202DD37E6F96\u202C\u202D3C19B906\u202D62B28BD0\u202C0000004" + i;
                    pluId = "XWTOECP9H0" + i + "B" + i + "M" + i;
                    stkId = "XWTOECP9H0" + i;
                    color = "B" + i;
                    size = "M" + i;
                    rfidTagInfo = new RfidTagInfo();
                    rfidTagInfo.tagId = tagId;
                    rfidTagInfo.pluId = pluId;
                    rfidTagInfo.stkId = stkId;
                    rfidTagInfo.color = color;
                    rfidTagInfo.size = size;
                    rfidTagInfo.seqNo = 1;
                    rfidTagInfo.status = "S";
                    rfidTagInfo.message = "Success";
                    rfidTagInfo.readCount++;
                    hashMapTag.put(rfidTagInfo.tagId, rfidTagInfo);
                }
            }
            // Runs on every call, whether or not the map was just filled, so readCount grows by
            // one per demo tick.
            for (RfidTagInfo rfidTagInfo : hashMapTag.values()) {
                rfidTagInfo.readCount++;
            }
        } catch (Exception ex) {
            // Errors are only printed, so a failed fill leaves the timer running with whatever the
            // map held.
            ex.printStackTrace();
        }
    }

    /**
     * Refills the demo map from scratch, then schedules a task at a fixed rate of 1000 ms with no
     * initial delay. The first event therefore carries readCount 3: 2 from the refill plus 1 from
     * the first tick.
     */
    private static void startTimer() {
        buildDemoData(true);
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Without init the map is refilled only if something emptied it; otherwise only
                // the counts rise.
                buildDemoData(false);
                // The event source is the TimerTask itself, and the map passed is the shared
                // static instance.
                RfidEvent rfidEvent = new RfidEvent(this, hashMapTag);
                // readerName is read on every tick, so the notified backend follows its current
                // value. With an unknown name the tick still raises counts but notifies nobody.
                // Both notify methods get the same event carrying the full map.
                if (READER_NORDICID.equals(readerName)) {
                    // 呼叫收到事件的 Listener
                    NordicidRfidReader.notifyListeners(rfidEvent);
                    // 呼叫收到事件的 NewListener
                    NordicidRfidReader.notifyNewListeners(rfidEvent);
                } else if (READER_MOTOROLA.equals(readerName)) {
                    // 呼叫收到事件的 Listener
                    MotorolaRfidReader.notifyListeners(rfidEvent);
                    // 呼叫收到事件的 NewListener
                    MotorolaRfidReader.notifyNewListeners(rfidEvent);
                }
            }
        };
        timer = new Timer();
        long delay = 0;
        long intevalPeriod = 1 * 1000;
        // schedules the task to be run in an interval
        timer.scheduleAtFixedRate(timerTask, delay, intevalPeriod);
    }

    // 加入每次都會收到標籤清單(當次掃描)
    public static void addRfidEventListener(RfidEventListener listener) throws Exception {
        // Listeners are stored in the backend named at this moment, and the demo timer dispatches
        // through those same backend lists, so a listener must be added under the name in effect
        // while reading. An unknown name throws, and the catch prints and rethrows every error
        // unchanged.
        try {
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.addRfidEventListener(listener);
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.addRfidEventListener(listener);
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    // 移除每次都會收到標籤清單
    public static void removeRfidEventListener(RfidEventListener listener) throws Exception {
        // Removal goes to the backend named now, so it only finds listeners added while readerName
        // held the same value.
        try {
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.removeRfidEventListener(listener);
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.removeRfidEventListener(listener);
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    // 移除全部 Listener
    public static void removeAllRfidEventListener() throws Exception {
        // Clears only the plain listener list of the current backend; new-tag listeners need
        // removeAllRfidNewEventListener.
        try {
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.removeAllRfidEventListener();
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.removeAllRfidEventListener();
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    // 加入只收新掃讀標籤(每一個標籤只會收到一次)
    public static void addRfidNewEventListener(RfidNewEventListener listenerNew)
            throws Exception {
        // New-tag listeners are kept apart from plain ones. An object implementing both interfaces
        // must be added through both methods to receive both kinds of event.
        try {
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.addRfidNewEventListener(listenerNew);
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.addRfidNewEventListener(listenerNew);
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    // 移除只收新掃讀標籤
    public static void removeRfidNewEventListener(RfidNewEventListener listenerNew)
            throws Exception {
        try {
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.removeRfidNewEventListener(listenerNew);
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.removeRfidNewEventListener(listenerNew);
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    // 移除全部只收新掃讀標籤 Listener
    public static void removeAllRfidNewEventListener() throws Exception {
        try {
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.removeAllRfidNewEventListener();
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.removeAllRfidNewEventListener();
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    /**
     * Accepted readerName values. Matching uses equals, so it is exact and case-sensitive.
     */
    public final static String READER_NORDICID = "NORDICID";
    public final static String READER_MOTOROLA = "MOTOROLA";

    // 取得 Machine 清單(return = List<MachineInfo>)
    public static List<MachineInfo> getMachineList() throws Exception {
        // Returns a new list holding the two supported readers in fixed order, whatever readerName
        // holds. Each entry is built from one of the READER_ constants and a display label.
        List<MachineInfo> machineInfoList = new ArrayList<MachineInfo>();
        MachineInfo machineInfo = null;
        machineInfo = new MachineInfo(READER_NORDICID, "Nordic Id Sampo");
        machineInfoList.add(machineInfo);
        machineInfo = new MachineInfo(READER_MOTOROLA, "Motorola");
        machineInfoList.add(machineInfo);
        return machineInfoList;
    }

    // 取得 TxLevel 清單(Only Nordic Id)(return = List<TxLevelInfo>)
    public static List<TxLevelInfo> getTxLevelList() throws Exception {
        // Motorola gets an empty list because it has no transmit level. Unlike the other methods,
        // the unknown-name error here is thrown without being printed first.
        List<TxLevelInfo> txLevelList = new ArrayList<TxLevelInfo>();
        if (READER_NORDICID.equals(readerName)) {
            return NordicidRfidReader.getTxLevelList();
        } else if (READER_MOTOROLA.equals(readerName)) {
            return txLevelList;
        } else {
            throw new Exception("No Support Reader=" + readerName);
        }
    }

    // Connect
    public static void connect(String port, int baudrate) throws Exception {
        try {
            // In demo mode no port is opened, and port and baudrate are ignored.
            if (developFlg) {
                return;
            }
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.connect(port, baudrate);
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.connect(port, baudrate);
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    public static void setTxLevel(int txLevel) throws Exception {
        try {
            if (developFlg) {
                return;
            }
            // A Motorola reader accepts the call and does nothing, so callers can set a level
            // without checking the backend.
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.setTxLevel(txLevel);
            } else if (READER_MOTOROLA.equals(readerName)) {
                // Motorola: no TxLevel setting
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    // StartReading
    public static void startRead() throws Exception {
        try {
            // Demo mode starts the timer instead of the backend; each call creates a new Timer and
            // stores it in the static field.
            if (developFlg) {
                startTimer();
                return;
            }
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.startRead();
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.startRead();
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            throw ex;
        }
    }

    // StopReading
    public static void stopRead() {
        try {
            // Demo mode cancels the timer that startRead created and clears the field.
            if (developFlg) {
                timer.cancel();
                timer = null;
                return;
            }
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.stopRead();
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.stopRead();
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            // Errors, including an unknown readerName, are printed but not rethrown, so the
            // teardown calls after this one still run.
            ex.printStackTrace();
        }
    }

    // Disconnect
    public static void disconnect() {
        // Demo mode skips the backend entirely, matching connect.
        try {
            if (developFlg) {
                return;
            }
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.disconnect();
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.disconnect();
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // Dispose
    public static void dispose() {
        try {
            // The timer is cancelled before the developFlg check, so a demo timer stops here even
            // if developFlg was cleared after startRead.
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (developFlg) {
                return;
            }
            if (READER_NORDICID.equals(readerName)) {
                NordicidRfidReader.dispose();
            } else if (READER_MOTOROLA.equals(readerName)) {
                MotorolaRfidReader.dispose();
            } else {
                throw new Exception("No Support Reader=" + readerName);
            }
        } catch (Exception ex) {
            // Like stopRead and disconnect, dispose reports failures only by printing them.
            ex.printStackTrace();
        }
    }
}
