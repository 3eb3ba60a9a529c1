/*
 * Connects NordicidRfidReader to a file holding one EPC, rewrites that EPC and writes user memory.
 * It then reads and expects only the new EPC. tearDown stops reading, removes the new-tag
 * listeners and disposes the static reader.
 */
package com.bririren.epbrfid.nordicid;

import com.bririren.epbrfid.common.RfidCode;
import com.bririren.epbrfid.common.RfidTagInfo;
import com.bririren.epbrfid.rfidevent.RfidEvent;
import com.bririren.epbrfid.rfidevent.RfidNewEventListener;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class NordicidRfidReaderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void tearDown() throws Exception {
        NordicidRfidReader.stopRead();
        NordicidRfidReader.removeAllRfidNewEventListener();
        NordicidRfidReader.dispose();
    }

    @Test
    public void writtenEpcIsReadBackAndUserMemoryNeedsTheTagInTheField() throws Exception {
        String oldEpc = RfidCode.getTagId("MWTOECP9H09BLMM", 1);
        String newEpc = RfidCode.getTagId("MWTOECP9H09BLSS", 2);
        File field = folder.newFile("COM7");
        Files.write(field.toPath(), Arrays.asList(oldEpc));
        NordicidRfidReader.connect(field.getPath(), 115200);

        assertTrue(NordicidRfidReader.writeTagEpc(oldEpc, newEpc));
        assertTrue(NordicidRfidReader.writeTagUser(newEpc, "0011AABB"));
        try {
            // After the rewrite the old EPC is no longer in the field, so a user-memory write to
            // it throws.
            NordicidRfidReader.writeTagUser(oldEpc, "0011AABB");
            fail();
        } catch (Exception expected) {
        }

        // A concurrent map, because the listener runs on the reader's thread while the test polls.
        final Map<String, RfidTagInfo> seen = new ConcurrentHashMap<String, RfidTagInfo>();
        NordicidRfidReader.addRfidNewEventListener(new RfidNewEventListener() {
            public void rfidNewReadEvent(RfidEvent evt) {
                seen.putAll(evt.getHashMapTag());
            }
        });
        NordicidRfidReader.startRead();
        // Polls at most 50 times at 100 ms, 5 seconds in all, stopping at the first new-tag event.
        for (int i = 0; i < 50 && seen.isEmpty(); i++)
            Thread.sleep(100);
        NordicidRfidReader.stopRead();
        // Only one tag is seen, because the old EPC no longer reads.
        assertEquals(1, seen.size());
        assertEquals("MWTOECP9H09BLSS", seen.get(newEpc).pluId);
        assertEquals(2, seen.get(newEpc).seqNo);
    }
}
