/*
 * Exercises SatoRfidPrinter, ZebraRfidPrinter and PostekRfidPrinter through their static
 * printLabel and main methods by searching the printed command text. printEverywhere replays one
 * Job against three targets and returns the three outputs, so each assertion loop checks all of
 * them alike. The printers' static socketPort fields are first pointed at a free loopback port,
 * and one background thread accepts the single connection a job makes. Expected EPCs come from
 * each printer's own getTagId, so the tests check where the tag lands in the command, not the
 * encoding itself.
 */
package com.bririren.epbrfid;

import com.bririren.epbrfid.beans.PrintItem;
import com.bririren.epbrfid.postekrfidprinter.PostekRfidPrinter;
import com.bririren.epbrfid.satorfidprinter.SatoRfidPrinter;
import com.bririren.epbrfid.zebrarfidprinter.ZebraRfidPrinter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Each printer prints to a listener on 127.0.0.1, to a file and, with DEV, to its log only. */
public class LabelPrinterTest {

    /**
     * Gives each test fresh folders that are removed afterwards, so every print has its own log
     * folder and files from one run never mix with another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Lets one printLabel call be replayed with a different log folder and printer target.
     */
    interface Job {
        void print(String logPath, String printer) throws Exception;
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    /** Starts a listener on 127.0.0.1 that returns all it receives on one connection. */
    private Future<String> listen(final ServerSocket server) {
        // accept blocks until the printer connects, and readAllBytes returns only once the printer
        // closes its side, so the future holds the whole job.
        return executor.submit(() -> {
            try (Socket socket = server.accept()) {
                return new String(socket.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            }
        });
    }

    private String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** What the TCP printer, the file and the DEV log each received. */
    private List<String> printEverywhere(Job job) throws Exception {
        String tcp;
        // Port 0 takes any free port, bound to loopback with a backlog of 1. socketPort is set on
        // all three classes and the listener is started before the job runs, because the job
        // connects at once.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            SatoRfidPrinter.socketPort = server.getLocalPort();
            ZebraRfidPrinter.socketPort = server.getLocalPort();
            PostekRfidPrinter.socketPort = server.getLocalPort();
            Future<String> received = listen(server);
            job.print(folder.newFolder().getPath(), "127.0.0.1");
            // The timeout fails the test instead of hanging if nothing connects or the socket is
            // never closed.
            tcp = received.get(5, TimeUnit.SECONDS);
        }
        File file = new File(folder.newFolder(), "lp0");
        // A printer argument that is a path sends the job to that file.
        job.print(folder.newFolder().getPath(), file.getPath());
        File devLog = folder.newFolder();
        job.print(devLog.getPath(), "DEV");
        // Print.log inside the log folder holds the DEV output.
        return Arrays.asList(tcp, read(file), read(new File(devLog, "Print.log")));
    }

    @Test
    public void satoEncodesTheTagIdOnEveryTarget() throws Exception {
        String epc = SatoRfidPrinter.getTagId("MWTOECP9H09BLMM", 77);
        for (String got : printEverywhere((log, printer) -> SatoRfidPrinter.printLabel(log, printer,
                "MWTOECP9H09BLMM", "BL", "MM", 77, "Top", "KS", "49.00 SGD", "149 MYR", "9H09"))) {
            assertTrue(got, got.contains("IP0e:h,epc:" + epc + ",fsw:1;"));
            assertTrue(got, got.contains("Z"));
        }
    }

    @Test
    public void zebraEncodesTheTagIdWithBothLabelFormsOnEveryTarget() throws Exception {
        String epc = ZebraRfidPrinter.getTagId("2234567890133", 45);
        // The name carries a $ and a backslash to show that both reach the ^FD field unchanged.
        for (String got : printEverywhere((log, printer) -> ZebraRfidPrinter.printLabel(log, printer,
                "2234567890133", 45, "Top $5 S\\M"))) {
            assertTrue(got, got.contains("^RFW,H^FD" + epc + "^FS"));
            assertTrue(got, got.contains("^FDTop $5 S\\M^FS"));
        }
        // The overload with SKU and ref2 writes the EPC with ^RFW,A and puts the SKU in a field
        // starting QA,.
        for (String got : printEverywhere((log, printer) -> ZebraRfidPrinter.printLabel(log, printer,
                "2234567890133", "SKU2234567890133", "$49.00 S\\M", 45, "Top"))) {
            assertTrue(got, got.contains("^RFW,A^FD" + epc + "^FS"));
            assertTrue(got, got.contains("^FDQA,SKU2234567890133^FS"));
            assertTrue(got, got.contains("^FD$49.00 S\\M^FS"));
        }
    }

    @Test
    public void zebraPrintsALabelWithNoSkuOrRef2() throws Exception {
        File zebra = new File(folder.getRoot(), "zebra");
        // A null SKU and a null ref2 print as empty fields.
        ZebraRfidPrinter.printLabel(folder.newFolder().getPath(), zebra.getPath(), "2234567890133", null, null, 45, "Top");
        assertTrue(read(zebra).contains("^FO40,65^A0N,36,20^FD^FS^FO650,10^BQN,2,4^FDQA,^FS^RFW,A^FD"
                + ZebraRfidPrinter.getTagId("2234567890133", 45) + "^FS"));
    }

    private PrintItem item(String pluId, int seqNo) {
        PrintItem printItem = new PrintItem();
        printItem.setSkuId("1234567890135");
        printItem.setPluId(pluId);
        printItem.setSeqNo(seqNo);
        printItem.setName("Top");
        printItem.setRef2("ref2");
        return printItem;
    }

    @Test
    public void postekPrintsEveryItemOnEveryTargetAndLogsThemInDev() throws Exception {
        final List<PrintItem> items = Arrays.asList(item("2234567890135", 5), item("2234567890136", 6));
        // A null ref2 must print as an empty quoted field, which the ,N,"" check looks for.
        items.get(1).setRef2(null);
        for (String got : printEverywhere((log, printer) -> PostekRfidPrinter.printLabel(log, printer, items))) {
            assertTrue(got, got.contains("\nq1305\n"));
            assertTrue(got, got.contains(",N,\"\"\n"));
            assertTrue(got, got.contains("RF1,0,2,12,1,\"" + PostekRfidPrinter.getTagId("2234567890135", 5) + "\""));
            assertTrue(got, got.contains("RF1,0,2,12,1,\"" + PostekRfidPrinter.getTagId("2234567890136", 6) + "\""));
        }
    }

    @Test
    public void aPluOfTheWrongLengthPrintsNothing() throws Exception {
        File log = folder.newFolder();
        File sato = new File(log, "sato");
        try {
            // A 14-character PLU is rejected before anything is written, so no file appears.
            SatoRfidPrinter.printLabel(log.getPath(), sato.getPath(), "MWTOECP9H09BLM", "BL", "MM", 1, "", "", "", "", "");
            fail();
        } catch (Exception ex) {
            assertEquals("pluId length equal 15 or 16", ex.getMessage());
        }
        assertFalse(sato.exists());

        File zebra = new File(log, "zebra");
        try {
            ZebraRfidPrinter.printLabel(log.getPath(), zebra.getPath(), "223456789013", 1, "");
            fail();
        } catch (Exception ex) {
            assertEquals("pluId length equal 13", ex.getMessage());
        }
        assertFalse(zebra.exists());

        File postek = new File(log, "postek");
        try {
            PostekRfidPrinter.printLabel(log.getPath(), postek.getPath(), Arrays.asList(item("223456789013", 1)));
            fail();
        } catch (Exception ex) {
            assertEquals("pluId length equal 13", ex.getMessage());
        }
        // File.length is also 0 for a missing file, so this accepts either no file or an empty
        // one.
        assertEquals(0, postek.length());
    }

    @Test
    public void samplesPrintToThePrinterNamedByTheirFirstArgument() throws Exception {
        File sato = new File(folder.getRoot(), "sato");
        // Each sample main prints to the printer named by args[0], here a file path.
        SatoRfidPrinter.main(new String[] {sato.getPath()});
        assertTrue(read(sato).contains("epc:" + SatoRfidPrinter.getTagId("MWTOECP9H09BLMM", 77)));

        File zebra = new File(folder.getRoot(), "zebra");
        ZebraRfidPrinter.main(new String[] {zebra.getPath()});
        assertTrue(read(zebra).contains("^FD" + ZebraRfidPrinter.getTagId("2234567890133", 45) + "^FS"));

        File postek = new File(folder.getRoot(), "postek");
        PostekRfidPrinter.main(new String[] {postek.getPath()});
        assertTrue(read(postek).contains("\"" + PostekRfidPrinter.getTagId("2234567890135", 5) + "\""));

        // zebrarfidprinter.Test sends to port 6101, so the listener binds that fixed port and
        // expects the exact text.
        try (ServerSocket server = new ServerSocket(6101, 1, InetAddress.getLoopbackAddress())) {
            Future<String> received = listen(server);
            com.bririren.epbrfid.zebrarfidprinter.Test.main(new String[] {"127.0.0.1"});
            assertEquals("! 0 200 200 203 1\nCENTER\nTEXT 0 3 10 50 JAVA TEST\nPRINT\n", received.get(5, TimeUnit.SECONDS));
        }
    }
}
