/*
 * Tests the printer service's life cycle and claim rules through PrinterFixture, which supplies a
 * simulated printer of a named model and records the bytes it receives. The tests follow state
 * through open, claim, enable, release and close, and check capabilities that differ between
 * models. They also check that claim is refused for another model or a second claim, and that a
 * service rebuilt from an entry changed to secure Ethernet claims with that bus and address.
 * assertRefused is also used by PageDisplayPdfTest.
 */
package com.fenvilia.services.posprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvilia.BXLConst;
import com.fenvilia.config.editor.BXLConfigLoader;
import com.fenvilia.printer.SRP_S300;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jpos.JposConst;
import jpos.JposException;

@RunWith(RobolectricTestRunner.class)
public class POSPrinterServiceTest {

    interface Call {
        void run() throws Exception;
    }

    /**
     * Package-private and static so that PageDisplayPdfTest can import it statically; the
     * AssertionError from fail escapes the catch for JposException.
     */
    static void assertRefused(String message, Call call) throws Exception {
        try {
            call.run();
            fail("accepted");
        } catch (JposException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void openClaimEnableReleaseClose() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300)) {
            // Before enabled() the fixture's service is open but idle.
            assertEquals(JposConst.JPOS_S_IDLE, f.service.getState());
            f.enabled();
            assertTrue(f.service.getClaimed());
            assertTrue(f.service.getPrinter() instanceof SRP_S300);
            assertEquals("SRP-S300", f.service.getPhysicalDeviceName());
            assertEquals(437, f.service.getCharacterSet());
            // Enabling is expected to send these three byte sequences; release is expected to send
            // the last one again with 0x00 in place of 0xFF.
            assertTrue(f.received(0x1D, 0x49, 67));
            assertTrue(f.received(0x1D, 0x49, 69));
            assertTrue(f.received(0x1D, 0x61, 0xFF));
            assertEquals(JposConst.JPOS_PS_ONLINE, f.service.getPowerState());
            assertTrue(f.service.getCapRecPresent());
            assertTrue(f.service.getCapRecPapercut());
            assertTrue(f.service.getCapRecNearEndSensor());

            f.service.release();
            assertFalse(f.service.getClaimed());
            assertFalse(f.service.getDeviceEnabled());
            assertTrue(f.received(0x1D, 0x61, 0x00));
            f.service.close();
            assertEquals(JposConst.JPOS_S_CLOSED, f.service.getState());
        }
        // The mobile model reports a receipt station and a near-end sensor but no paper cutter,
        // unlike the SRP-S300.
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SPP_R200III).enabled()) {
            assertTrue(f.service.getCapRecPresent());
            assertFalse(f.service.getCapRecPapercut());
            assertTrue(f.service.getCapRecNearEndSensor());
        }
    }

    @Test
    public void claimRefusesAnotherModelAndASecondClaim() throws Exception {
        // The fixture is given a model name besides the configured product; with that mismatch the
        // claim fails and getClaimed stays false.
        try (PrinterFixture f = new PrinterFixture("SRP-Q200", BXLConfigLoader.PRODUCT_NAME_SRP_S300)) {
            assertRefused(BXLConst.ERROR_CANNOT_BE_CLAIMED, () -> f.service.claim(1000));
            assertFalse(f.service.getClaimed());
        }
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            // A second claim fails with a plain message, not a BXLConst constant.
            assertRefused("This device is already claimed", () -> f.service.claim(1000));
        }
    }

    @Test
    public void serviceBuiltFromAModifiedSecureEntryClaimsWithItsBusAndAddress() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300)) {
            // Rewrites the fixture's saved entry to Ethernet with the same address and the secure
            // flag set, and saves it before the new service is built from it.
            BXLConfigLoader loader = new BXLConfigLoader(RuntimeEnvironment.getApplication());
            loader.openFile();
            String address = loader.getAddress(PrinterFixture.NAME);
            loader.modifyEntry(PrinterFixture.NAME, BXLConfigLoader.DEVICE_BUS_ETHERNET, address, true);
            loader.saveFile();

            POSPrinterService114 service = (POSPrinterService114) PrinterFixture.build(PrinterFixture.NAME);
            // The fixture is passed to open as the event callbacks.
            service.open(PrinterFixture.NAME, f);
            service.claim(1000);
            try {
                assertTrue(service.getClaimed());
                assertEquals(BXLConst.DEVICE_BUS_ETHERNET, service.getDeviceBus());
                assertEquals(address, service.getAddress());
            } finally {
                service.close();
            }
        }
    }
}
