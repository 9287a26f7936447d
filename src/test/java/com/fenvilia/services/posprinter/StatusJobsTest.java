/*
 * Checks health checks, direct IO commands, status updates raised from the printer's status bits,
 * printing that pauses on errors, and asynchronous and transaction printing, all through a
 * PrinterFixture. Tests drive the printer's state with its setters, then wait on the fixture's
 * event list with awaitStatus or await before reading service properties, because the service
 * updates them only after the status arrives. directIO waits for a direct IO event newer than the
 * call, and jobsWait reads the service's private print queue by reflection to learn whether a job
 * is held there.
 */
package com.fenvilia.services.posprinter;

import static com.fenvilia.services.posprinter.POSPrinterServiceTest.assertRefused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvilia.config.editor.BXLConfigLoader;
import com.fenvilia.services.CommonService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;

import jpos.JposConst;
import jpos.POSPrinterConst;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;

/** Health checks, direct IO, automatic status back, and asynchronous and transaction printing. */
@RunWith(RobolectricTestRunner.class)
public class StatusJobsTest {
    private static final String NOT_SUPPORTED = "The specified method is not supported by the UnifiedPOS Service.";
    private static final int REC = POSPrinterConst.PTR_S_RECEIPT;

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static DirectIOEvent directIO(PrinterFixture f, int command, int[] data, Object object) throws Exception {
        // The fixture's event list only grows, so an event at an index at or past this size must
        // come from this call and not an earlier one.
        int before = f.events.size();
        f.service.directIO(command, data, object);
        return f.await(DirectIOEvent.class, e -> f.events.indexOf(e) >= before);
    }

    /** Whether a job reaches the print queue (the reader raises errors only for jobs there). */
    private static boolean jobsWait(PrinterFixture f) throws Exception {
        // Reaches the private printQueue field of CommonService; renaming that field makes the
        // test fail with NoSuchFieldException.
        Field field = CommonService.class.getDeclaredField("printQueue");
        field.setAccessible(true);
        BlockingQueue<?> queue = (BlockingQueue<?>) field.get(f.service);
        // Polls 100 times at 50 ms, about five seconds, for a job to appear.
        for (int i = 0; i < 100 && queue.isEmpty(); i++) {
            Thread.sleep(50);
        }
        return !queue.isEmpty();
    }

    @Test
    public void checkHealthInternalAndExternal() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            f.service.checkHealth(JposConst.JPOS_CH_INTERNAL);
            // The internal check reports its text without the printer's paper state.
            assertEquals("Internal HCheck: Complete\n", f.service.getCheckHealthText());

            // Waiting for the near-empty status first makes sure the service already knows the
            // paper is low when the external check builds its text.
            f.printer.setPaperNearEnd(true);
            f.awaitStatus(POSPrinterConst.PTR_SUE_REC_NEAREMPTY);
            f.service.checkHealth(JposConst.JPOS_CH_EXTERNAL);
            assertEquals("External HCheck: Complete\nThe receipt paper is low.\n", f.service.getCheckHealthText());
            // The external check also sends bytes to the printer, checked after the text.
            assertTrue(f.received(0x1D, '(', 'A', 2, 0, 0, 2));

            assertRefused("The specified health check level is not supported by the UnifiedPOS Service.",
                    () -> f.service.checkHealth(JposConst.JPOS_CH_INTERACTIVE));
        }
    }

    @Test
    public void directIOCommandsOnAMobileModel() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SPP_R200III).enabled()) {
            // Command 0 sends the object's bytes as they are, so the text itself reaches the
            // printer.
            f.service.directIO(0, null, ascii("zero\n"));
            assertTrue(f.received('z', 'e', 'r', 'o'));
            // Command 1 sends the given bytes and hands back the printer's reply as the event
            // object.
            assertArrayEquals(ascii("_PC437\0"), (byte[]) directIO(f, 1, null, new byte[] {0x1D, 'I', 69}).getObject());
            // Commands 2 and 4 both report 80 in the data; 4 also returns it as the text "80%" and
            // sends 0x1D 'I' 112, where the POS model gets 114.
            assertEquals(80, directIO(f, 2, null, null).getData());
            DirectIOEvent info = directIO(f, 4, null, null);
            assertEquals(80, info.getData());
            assertArrayEquals(ascii("80%"), (byte[]) info.getObject());
            assertTrue(f.received(0x1D, 'I', 112));
            // Command 5 gives the head temperature as a number and as its decimal text.
            DirectIOEvent head = directIO(f, 5, null, null);
            assertEquals(20, head.getData());
            assertArrayEquals(ascii("20"), (byte[]) head.getObject());
            // Command 6 returns the raw reading "809", which the reader test converts to the same
            // 20 degrees reported by command 5.
            assertArrayEquals(ascii("809"), (byte[]) directIO(f, 6, null, null).getObject());

            // Command 3 with 90 sends the two sequences below; 91 is refused as an invalid
            // parameter in the next test.
            f.service.directIO(3, new int[] {90}, null);
            assertTrue(f.received(0x1D, '(', 'E', 10, 0, 3, 5, '0', '1', '0', '1', '1', '0', '1', '0',
                    0x1D, '(', 'E', 4, 0, 2, 'O', 'U', 'T'));
        }
    }

    @Test
    public void directIORefusesHeadTemperatureOnPosModelsAndBadArguments() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            // Head temperature commands 5 and 6 exist only on the mobile model; 7 is unknown on
            // either, and command 1 needs at least one byte to send.
            assertRefused(NOT_SUPPORTED, () -> f.service.directIO(5, null, null));
            assertRefused(NOT_SUPPORTED, () -> f.service.directIO(6, null, null));
            assertRefused("Command is invalid", () -> f.service.directIO(7, null, null));
            assertRefused("Invalid parameter", () -> f.service.directIO(1, null, new byte[0]));
            assertRefused("Invalid parameter", () -> f.service.directIO(3, new int[] {91}, null));
            // Command 4 still works on the POS model, with a different byte after 0x1D 'I'.
            assertEquals(80, directIO(f, 4, null, null).getData());
            assertTrue(f.received(0x1D, 'I', 114));
        }
    }

    @Test
    public void automaticStatusBackAndPowerState() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300)) {
            // UnifiedPOS lets PowerNotify be set only while the device is disabled, so it is set
            // before enabled().
            f.service.setPowerNotify(JposConst.JPOS_PN_ENABLED);
            f.enabled();
            f.awaitStatus(JposConst.JPOS_SUE_POWER_ONLINE);

            f.printer.setCoverOpen(true);
            f.awaitStatus(POSPrinterConst.PTR_SUE_COVER_OPEN);
            assertTrue(f.service.getCoverOpen());
            f.printer.setPaperEnd(true);
            f.awaitStatus(POSPrinterConst.PTR_SUE_REC_EMPTY);
            assertTrue(f.service.getRecEmpty());
            f.printer.setPaperNearEnd(true);
            f.awaitStatus(POSPrinterConst.PTR_SUE_REC_NEAREMPTY);
            assertTrue(f.service.getRecNearEnd());
            f.printer.setOffline(true);
            // 53 follows going offline, and the device state turns to error.
            f.awaitStatus(53);
            assertEquals(JposConst.JPOS_S_ERROR, f.service.getState());
            // 56 follows battery low; the status below adds 0x20, 0x08, 0x04, 0x02 and 0x01 to
            // 0x2F, so battery low adds no bit.
            f.printer.setBatteryLow(true);
            f.awaitStatus(56);
            // cover 0x01, paper end 0x02, near end 0x04, drawer closed 0x08, offline 0x20
            assertEquals(0x2F, f.service.getPrinterStatus());

            // 54 follows going online and 55 follows the battery recovering.
            f.printer.setOffline(false);
            f.awaitStatus(54);
            f.printer.setCoverOpen(false);
            f.awaitStatus(POSPrinterConst.PTR_SUE_COVER_OK);
            f.printer.setBatteryLow(false);
            f.awaitStatus(55);
            assertEquals(JposConst.JPOS_S_IDLE, f.service.getState());
            assertFalse(f.service.getCoverOpen());
            // With cover and offline cleared, paper end 0x02, near end 0x04 and drawer 0x08
            // remain, giving 0x0E.
            assertEquals(0x0E, f.service.getPrinterStatus());

            // Closing the printer's side of the connection is reported as power off-offline.
            f.printer.close();
            f.awaitStatus(JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
            assertEquals(JposConst.JPOS_PS_OFF_OFFLINE, f.service.getPowerState());
        }
    }

    @Test
    public void printingPausesWhileBusyWithAnErrorForWaitingJobs() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            f.service.setAsyncMode(true);
            // Opening the cover before printing holds the job, so it waits in the print queue.
            f.printer.setCoverOpen(true);
            f.awaitStatus(POSPrinterConst.PTR_SUE_COVER_OPEN);
            f.service.printNormal(REC, "waiting\n");
            assertTrue(jobsWait(f));
            // Paper end while a job waits raises an error event with the extended receipt-empty
            // code, and the held text has still not been sent.
            f.printer.setPaperEnd(true);
            ErrorEvent error = f.await(ErrorEvent.class, e -> true);
            assertEquals(JposConst.JPOS_E_EXTENDED, error.getErrorCode());
            assertEquals(POSPrinterConst.JPOS_EPTR_REC_EMPTY, error.getErrorCodeExtended());
            assertFalse(new String(f.printer.received(), StandardCharsets.US_ASCII).contains("waiting"));

            // Clearing both conditions lets the held job go out and complete with output ID 1.
            f.printer.setPaperEnd(false);
            f.printer.setCoverOpen(false);
            assertTrue(f.received('w', 'a', 'i', 't', 'i', 'n', 'g'));
            f.await(OutputCompleteEvent.class, e -> e.getOutputID() == 1);
        }
    }

    @Test
    public void asyncModeAndTransactionPrint() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            f.service.setAsyncMode(true);
            // In async mode each print call returns at once and takes the next output ID, 1 and
            // then 2.
            f.service.printNormal(REC, "one\n");
            assertEquals(1, f.service.getOutputID());
            f.service.printNormal(REC, "two\n");
            assertEquals(2, f.service.getOutputID());
            f.await(OutputCompleteEvent.class, e -> e.getOutputID() == 1);
            f.await(OutputCompleteEvent.class, e -> e.getOutputID() == 2);
            assertTrue(f.received('o', 'n', 'e', '\n'));

            f.service.setAsyncMode(false);
            f.service.transactionPrint(REC, POSPrinterConst.PTR_TP_TRANSACTION);
            // Inside a transaction the text is held, so the printer gets nothing within 300 ms.
            f.service.printNormal(REC, "held\n");
            assertFalse(f.printer.waitFor(ascii("held"), 300));
            // Ending the transaction sends the held text and reports it under output ID 3, the
            // next after the two async jobs.
            f.service.transactionPrint(REC, POSPrinterConst.PTR_TP_NORMAL);
            assertTrue(f.received('h', 'e', 'l', 'd'));
            assertEquals(3, f.service.getOutputID());
            f.await(OutputCompleteEvent.class, e -> e.getOutputID() == 3);
        }
    }

    @Test
    public void asyncJobOnSRPS3000IsFollowedByDLEAndOutputCompleteQuery() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S3000).enabled()) {
            f.service.setAsyncMode(true);
            f.service.printNormal(REC, "one\n");
            // On this model the four bytes 0x10, 0x1D, 0x49, 0x42 follow the text of an async job
            // before it completes.
            assertTrue(f.received('o', 'n', 'e', '\n', 0x10, 0x1D, 0x49, 0x42));
            f.await(OutputCompleteEvent.class, e -> e.getOutputID() == 1);
        }
    }
}
