/*
 * Covers the tag codecs: an RfidCode to RfidDecode round trip, every failure message of decode,
 * the input ranges of RfidCode and RfidCode2, and the text their main samples print. tearDown
 * turns RfidLogger.debug off, since it is static and would otherwise carry into other tests.
 */
package com.bririren.epbrfid.common;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

public class RfidCodecTest {

    @After
    public void tearDown() {
        RfidLogger.debug = false;
    }

    @Test
    public void decodeGivesBackWhatGetTagIdPacked() throws Exception {
        String tagId = RfidCode.getTagId("MWTOECP9H09BLMM", 111);
        // The value is pinned, so any change to the packing fails here before the round trip runs.
        assertEquals("B77D2F963C19A10662B2DB500000006F", tagId);
        RfidTagInfo info = RfidDecode.decode(tagId);
        assertEquals(tagId, info.tagId);
        assertEquals("MWTOECP9H09BLMM", info.pluId);
        assertEquals("MWTOECP9H09", info.stkId);
        assertEquals("BL", info.color);
        assertEquals("MM", info.size);
        assertEquals(111, info.seqNo);
        assertEquals("S", info.status);

        // Lowercase hex still decodes. A 16-character PLU leaves a 3-character size, from
        // character 13 onward.
        info = RfidDecode.decode(RfidCode.getTagId("XWTOECP9H00B0XXL", 0).toLowerCase());
        assertEquals("XWTOECP9H00B0XXL", info.pluId);
        assertEquals("XXL", info.size);
        assertEquals(0, info.seqNo);
        assertEquals("S", info.status);
    }

    @Test
    public void decodeReportsTagsItCannotRead() {
        // Each input trips a different check, in decode's order: null, then 31 digits, then a G
        // that is not hex, then filler bits matching neither pattern.
        String[][] cases = {
            {null, "TagId empty"},
            {"B77D2F963C19A10662B2DB500000006", "TagId length is not 32"},
            {"B77D2F963C19A10662B2DB50000006FG", "TagId is not hex"},
            {"00000000000000000000000000000000", "TagId filler unknown"},
        };
        for (String[] c : cases) {
            RfidTagInfo info = RfidDecode.decode(c[0]);
            assertEquals("F", info.status);
            assertEquals(c[1], info.message);
        }
    }

    @Test
    public void codesRejectInputOutOfRange() {
        // 0x1000000 is 16777216, one above the largest 24-bit serial. PLUs of 14 and 17 characters
        // fall outside the allowed 15 or 16.
        Object[][] cases = {
            {null, 1, "pluId empty"},
            {"MWTOECP9H09BLM", 1, "pluId length equal 15 or 16"},
            {"MWTOECP9H09BLMMXL", 1, "pluId length equal 15 or 16"},
            {"MWTOECP9H09BLMM", -1, "SEQ NO >= 0"},
            {"MWTOECP9H09BLMM", 0x1000000, "SEQ NO <= 16777215"},
        };
        for (Object[] c : cases) {
            try {
                RfidCode.getTagId((String) c[0], (Integer) c[1]);
                fail((String) c[2]);
            } catch (Exception ex) {
                assertEquals(c[2], ex.getMessage());
            }
        }
        // RfidCode2 wants 13 characters and a serial up to 2,000,000,000, so a serial one above
        // that fails.
        cases = new Object[][] {
            {"123456789012", 1, "pluId length equal 13"},
            {"1234567890123", 2000000001, "SEQ NO <= 2,000,000,000"},
        };
        for (Object[] c : cases) {
            try {
                RfidCode2.getTagId((String) c[0], (Integer) c[1]);
                fail((String) c[2]);
            } catch (Exception ex) {
                assertEquals(c[2], ex.getMessage());
            }
        }
    }

    @Test
    public void samplesOfTheCodecsPrintTheirResults() {
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // The samples print to System.out, so it is swapped for a buffer and restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            RfidCode2.main(new String[0]);
            RfidDecode2.main(new String[0]);
            RfidCode.main(new String[0]);
        } finally {
            System.setOut(console);
        }
        String out = printed.toString();
        assertTrue(out, out.contains("tagId:12345678901230000000006F"));
        assertTrue(out, out.contains("pluId=1234567890123"));
        assertTrue(out, out.contains("seqNo=111"));
    }
}
