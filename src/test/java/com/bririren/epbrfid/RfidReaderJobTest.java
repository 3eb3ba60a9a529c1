/*
 * Drives RfidReader's static front end for each supported readerName. Each run checks the machine
 * and transmit-level lists, then connects with a file of EPCs as the port. It waits until both
 * listener kinds have a decoded map before stopping. RfidReader keeps its state in statics, so
 * tearDown resets developFlg and, for every reader name, stops, removes all listeners and
 * disposes.
 */
package com.bririren.epbrfid;

import com.bririren.epbrfid.common.MachineInfo;
import com.bririren.epbrfid.common.RfidCode;
import com.bririren.epbrfid.common.RfidTagInfo;
import com.bririren.epbrfid.rfidevent.RfidEvent;
import com.bririren.epbrfid.rfidevent.RfidEventListener;
import com.bririren.epbrfid.rfidevent.RfidNewEventListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** RfidReader as a caller uses it, over the reader stand-ins fed by a file of EPCs. */
public class RfidReaderJobTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Keeps the last map each listener kind got, copied on the reader's thread. */
    static class Collector implements RfidEventListener, RfidNewEventListener {
        /**
         * Sized to the number of distinct tags, so await returns once each tag has fired a new-tag
         * event.
         */
        final CountDownLatch newTags;
        final CountDownLatch reads = new CountDownLatch(1);
        volatile HashMap<String, RfidTagInfo> lastNew;
        volatile HashMap<String, RfidTagInfo> lastRead;
        /**
         * Both listener kinds add to this count. It is compared across a pause to show nothing
         * arrives after stopRead.
         */
        volatile int events;

        Collector(int tags) {
            newTags = new CountDownLatch(tags);
        }

        public void rfidReadEvent(RfidEvent evt) {
            lastRead = new HashMap<String, RfidTagInfo>(evt.getHashMapTag());
            events++;
            reads.countDown();
        }

        public void rfidNewReadEvent(RfidEvent evt) {
            lastNew = new HashMap<String, RfidTagInfo>(evt.getHashMapTag());
            events++;
            newTags.countDown();
        }
    }

    @After
    public void tearDown() throws Exception {
        RfidReader.developFlg = false;
        // readerName picks which reader the static calls reach, so both readers are cleaned up
        // whichever one the test used.
        for (String name : Arrays.asList(RfidReader.READER_NORDICID, RfidReader.READER_MOTOROLA)) {
            RfidReader.readerName = name;
            RfidReader.stopRead();
            RfidReader.removeAllRfidEventListener();
            RfidReader.removeAllRfidNewEventListener();
            RfidReader.dispose();
        }
    }

    private File field(String... epcs) throws Exception {
        File file = folder.newFile();
        // One EPC per line; the file's path is passed to connect as the port.
        Files.write(file.toPath(), Arrays.asList(epcs));
        return file;
    }

    private void readThroughFrontEnd(String readerName, int txLevels, int port) throws Exception {
        RfidReader.readerName = readerName;
        boolean listed = false;
        for (MachineInfo machineInfo : RfidReader.getMachineList())
            listed |= machineInfo.id.equals(readerName);
        assertTrue(listed);
        // The list size differs per reader: 20 for READER_NORDICID and 0 for READER_MOTOROLA, as
        // the two tests pass them.
        assertEquals(txLevels, RfidReader.getTxLevelList().size());

        String tag15 = RfidCode.getTagId("MWTOECP9H09BLMM", 77);
        // A 16-character PLU with serial 16777215, the largest 24-bit value, covers the second
        // filler and the top of the serial range.
        String tag16 = RfidCode.getTagId("MWTOECP9H09BLXXL", 16777215);
        // This has 24 hex digits, so decode marks it F for its length, yet it still counts as one
        // of the three tags.
        String foreign = "E2801160600002054CC2096F";
        Collector collector = new Collector(3);
        RfidReader.addRfidEventListener(collector);
        RfidReader.addRfidNewEventListener(collector);
        RfidReader.connect(field(tag15, tag16, foreign).getPath(), port);
        RfidReader.setTxLevel(19);
        RfidReader.startRead();
        assertTrue(collector.newTags.await(5, TimeUnit.SECONDS));
        assertTrue(collector.reads.await(5, TimeUnit.SECONDS));
        RfidReader.stopRead();

        // Every event carries the whole map, so the last new-tag map and the last regular map both
        // hold all three tags.
        for (HashMap<String, RfidTagInfo> tags : Arrays.asList(collector.lastNew, collector.lastRead)) {
            assertEquals(3, tags.size());
            assertEquals("MWTOECP9H09BLMM", tags.get(tag15).pluId);
            assertEquals(77, tags.get(tag15).seqNo);
            assertEquals("S", tags.get(tag15).status);
            assertEquals("MWTOECP9H09BLXXL", tags.get(tag16).pluId);
            assertEquals(16777215, tags.get(tag16).seqNo);
            assertEquals("F", tags.get(foreign).status);
        }
        int events = collector.events;
        // 400 ms with no further events shows that stopRead ended delivery.
        Thread.sleep(400);
        assertEquals(events, collector.events);

        RfidReader.disconnect();
        RfidReader.dispose();
    }

    @Test
    public void nordicIdReadsDecodedTagsForBothListenerKindsAndTheConsoleDemo() throws Exception {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Captures what the RfidReaderTest demo prints; finally restores the console even if the
        // read fails.
        System.setOut(new PrintStream(printed, true));
        try {
            RfidReader.readerName = RfidReader.READER_NORDICID;
            RfidReaderTest demo = new RfidReaderTest();
            RfidReader.addRfidEventListener(demo);
            RfidReader.addRfidNewEventListener(demo);
            readThroughFrontEnd(RfidReader.READER_NORDICID, 20, 115200);
        } finally {
            System.setOut(console);
        }
        assertTrue(printed.toString().contains("hashMapTag size=3"));
    }

    @Test
    public void motorolaReadsDecodedTagsForBothListenerKinds() throws Exception {
        readThroughFrontEnd(RfidReader.READER_MOTOROLA, 0, 5084);
    }

    @Test
    public void developModeFeedsTheDemoTagsEverySecondUntilStopRead() throws Exception {
        // With developFlg on, connect accepts a port name that does not exist, and 22 demo tags
        // are fed in.
        RfidReader.developFlg = true;
        RfidReader.readerName = RfidReader.READER_MOTOROLA;
        Collector collector = new Collector(1);
        RfidReader.addRfidEventListener(collector);
        RfidReader.addRfidNewEventListener(collector);
        RfidReader.connect("COM-none", 0);
        RfidReader.startRead();
        assertTrue(collector.reads.await(3, TimeUnit.SECONDS));
        assertTrue(collector.newTags.await(3, TimeUnit.SECONDS));
        assertEquals(22, collector.lastRead.size());
        assertEquals(22, collector.lastNew.size());
        RfidReader.stopRead();
        // The short wait lets an event already under way finish before counting. The 1200 ms that
        // follow span more than one feed interval.
        Thread.sleep(100);
        int events = collector.events;
        Thread.sleep(1200);
        assertEquals(events, collector.events);
    }

    @Test
    public void unsupportedReaderAndMissingPortFail() throws Exception {
        // A name outside the supported ones fails at connect with this message.
        RfidReader.readerName = "ZEBRA";
        try {
            RfidReader.connect("COM7", 115200);
            fail();
        } catch (Exception ex) {
            assertEquals("No Support Reader=ZEBRA", ex.getMessage());
        }
        for (String name : Arrays.asList(RfidReader.READER_NORDICID, RfidReader.READER_MOTOROLA)) {
            RfidReader.readerName = name;
            try {
                // A path in the temp folder that was never created makes connect throw for both
                // readers.
                RfidReader.connect(new File(folder.getRoot(), "COM9").getPath(), 115200);
                fail(name);
            } catch (Exception expected) {
            }
        }
    }
}
