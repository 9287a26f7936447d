/*
 * Tests the magnetic stripe reader service, which is opened through PrinterFixture on a mobile
 * printer model and gets its card data from the simulated printer's swipe. The tests cover the
 * DataEvent and track data of a swipe, the TracksToRead filter, refusal to enable when the
 * printer's reader is not in automatic mode, power reporting on claim, and refusal to claim while
 * the printer is unclaimed. Refusals are checked as JposException messages compared with BXLConst
 * texts.
 */
package com.fenvilia.services.msr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.fenvilia.BXLConst;
import com.fenvilia.config.editor.BXLConfigLoader;
import com.fenvilia.services.posprinter.PrinterFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

import jpos.JposConst;
import jpos.JposException;
import jpos.MSRConst;
import jpos.events.DataEvent;
import jpos.events.StatusUpdateEvent;

@RunWith(RobolectricTestRunner.class)
public class MSRServiceTest {
    private static final String TRACK1 = "B4111111111111111^CARD/TEST^2812101";
    private static final String TRACK2 = "4111111111111111=2812101";

    private static MSRService114 reader(PrinterFixture f) throws Exception {
        return f.openDevice("msr", BXLConfigLoader.DEVICE_CATEGORY_MSR, BXLConfigLoader.PRODUCT_NAME_MSR);
    }

    /**
     * The tracks are plain ASCII, so their ISO-8859-1 bytes match the raw track data byte for
     * byte.
     */
    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * The AssertionError from fail is not a JposException, so a call that was accepted still fails
     * the test.
     */
    private static void assertRefused(String message, Callable call) throws Exception {
        try {
            call.run();
            fail("accepted");
        } catch (JposException e) {
            assertEquals(message, e.getMessage());
        }
    }

    /**
     * A Runnable that may throw checked exceptions, so lambdas can call service methods that
     * declare JposException.
     */
    interface Callable {
        void run() throws Exception;
    }

    @Test
    public void aSwipeGivesTracksOneAndTwoAndADataEvent() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SPP_R200III).enabled()) {
            MSRService114 msr = reader(f);
            msr.claim(1000);
            // AutoDisable makes the service clear DeviceEnabled after the data, which the poll at
            // the end of the test waits for.
            msr.setTracksToRead(MSRConst.MSR_TR_1_2);
            msr.setAutoDisable(true);
            msr.setDataEventEnabled(true);
            msr.setDeviceEnabled(true);
            f.printer.swipe(TRACK1, TRACK2, null);
            DataEvent event = f.await(DataEvent.class, e -> e.getSource() == msr);
            // The status holds the track 1 length in the low byte and the track 2 length shifted
            // up by 8 (shift binds tighter than or). With lengths 35 and 24, that is 35 | 6144 =
            // 6179.
            assertEquals(TRACK1.length() | TRACK2.length() << 8, event.getStatus());
            assertArrayEquals(bytes(TRACK1), msr.getTrack1Data());
            assertArrayEquals(bytes(TRACK2), msr.getTrack2Data());
            // DeviceEnabled is polled, not read once, because the automatic disable is not shown
            // to finish before the event arrives.
            PrinterFixture.waitUntil(() -> !msr.getDeviceEnabled());
            msr.close();
        }
    }

    @Test
    public void onlyTheTracksToReadAreTaken() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SPP_R200III).enabled()) {
            MSRService114 msr = reader(f);
            msr.claim(1000);
            // Only track 2 is requested, so track 1 data is an empty array, not null.
            msr.setTracksToRead(MSRConst.MSR_TR_2);
            msr.setDataEventEnabled(true);
            msr.setDeviceEnabled(true);
            f.printer.swipe(null, TRACK2, null);
            f.await(DataEvent.class, e -> e.getSource() == msr);
            assertEquals(0, msr.getTrack1Data().length);
            assertArrayEquals(bytes(TRACK2), msr.getTrack2Data());
            msr.close();
        }
    }

    @Test
    public void aReaderNotInAutomaticModeIsRefused() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SPP_R200III).enabled()) {
            // The simulated reader is set to a mode other than automatic; enabling is then refused
            // with ERROR_MSR_NOT_AUTO and DeviceEnabled stays false.
            f.printer.setMsrReadMode('B');
            MSRService114 msr = reader(f);
            msr.claim(1000);
            assertRefused(BXLConst.ERROR_MSR_NOT_AUTO, () -> msr.setDeviceEnabled(true));
            assertFalse(msr.getDeviceEnabled());
            msr.close();
        }
    }

    @Test
    public void claimReportsThePowerStateWhenNotifyIsOn() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SPP_R200III).enabled()) {
            MSRService114 msr = reader(f);
            msr.setPowerNotify(JposConst.JPOS_PN_ENABLED);
            msr.claim(1000);
            f.await(StatusUpdateEvent.class, e -> e.getSource() == msr && e.getStatus() == JposConst.JPOS_SUE_POWER_ONLINE);
            msr.close();
        }
    }

    @Test
    public void claimIsRefusedWithoutAClaimedMobilePrinter() throws Exception {
        // Without enabled() the mobile printer stays unclaimed, so the reader's claim is refused.
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SPP_R200III)) {
            MSRService114 msr = reader(f);
            assertRefused(BXLConst.ERROR_CANNOT_BE_CLAIMED, () -> msr.claim(1000));
            msr.close();
        }
    }
}
