/*
 * Tests the cash drawer service, which reaches the hardware only through a printer. PrinterFixture
 * opens a printer service for a model, enabled() claims and enables it, and openDevice opens the
 * drawer entry against that printer. An open drawer is checked as bytes the printer received,
 * drawer state as a bit in the printer status, and power changes as StatusUpdateEvents. The last
 * test checks that a claim is refused while the printer is not claimed.
 */
package com.fenvilia.services.cashdrawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvilia.BXLConst;
import com.fenvilia.config.editor.BXLConfigLoader;
import com.fenvilia.services.posprinter.PrinterFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jpos.JposConst;
import jpos.JposException;
import jpos.events.StatusUpdateEvent;

@RunWith(RobolectricTestRunner.class)
public class CashDrawerServiceTest {

    /**
     * The drawer has its own logical name but is opened through the fixture, which gives it the
     * fixture's printer.
     */
    private static CashDrawerService114 drawer(PrinterFixture f) throws Exception {
        return f.openDevice("drawer", BXLConfigLoader.DEVICE_CATEGORY_CASH_DRAWER, BXLConfigLoader.PRODUCT_NAME_CASH_DRAWER);
    }

    @Test
    public void openDrawerSendsThePulseThroughThePrinter() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            CashDrawerService114 drawer = drawer(f);
            drawer.claim(1000);
            drawer.setDeviceEnabled(true);
            drawer.openDrawer();
            // openDrawer is checked only by the exact byte sequence the simulated printer
            // received.
            assertTrue(f.received(0x1B, 'p', 0, 0xFF, 0xFF));
            // The drawer's physical device name contains the printer model's name.
            assertTrue(drawer.getPhysicalDeviceName().contains("SRP-S300"));
            drawer.close();
        }
    }

    @Test
    public void drawerStateFollowsThePrintersStatus() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            f.printer.setDrawerOpen(true);
            // Bit 0x10 of the printer status follows the drawer. Waiting for it first keeps
            // getDrawerOpened below from reading a status that is not yet up to date.
            PrinterFixture.waitUntil(() -> (f.service.getPrinterStatus() & 0x10) != 0);
            CashDrawerService114 drawer = drawer(f);
            drawer.claim(1000);
            drawer.setDeviceEnabled(true);
            assertTrue(drawer.getDrawerOpened());
            f.printer.setDrawerOpen(false);
            // waitForDrawerClose returns after the simulated drawer closes, within the 1000
            // timeout, so getDrawerOpened then reads false.
            drawer.waitForDrawerClose(1000, 0, 0, 0);
            assertFalse(drawer.getDrawerOpened());
            drawer.close();
        }
    }

    @Test
    public void claimAndReleaseReportThePowerStateWhenNotifyIsOn() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            CashDrawerService114 drawer = drawer(f);
            // PowerNotify is set before claim and enable, as JavaPOS requires; claim then reports
            // ONLINE and release reports OFF_OFFLINE.
            drawer.setPowerNotify(JposConst.JPOS_PN_ENABLED);
            drawer.claim(1000);
            // Filtering on the source keeps events from the printer service from being taken as
            // the drawer's.
            f.await(StatusUpdateEvent.class, e -> e.getSource() == drawer && e.getStatus() == JposConst.JPOS_SUE_POWER_ONLINE);
            drawer.release();
            f.await(StatusUpdateEvent.class, e -> e.getSource() == drawer && e.getStatus() == JposConst.JPOS_SUE_POWER_OFF_OFFLINE);
            drawer.close();
        }
    }

    @Test
    public void claimIsRefusedWithoutAClaimedPrinter() throws Exception {
        // No enabled() here, so the printer stays unclaimed; the drawer's claim fails with
        // ERROR_CANNOT_BE_CLAIMED and getClaimed stays false.
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300)) {
            CashDrawerService114 drawer = drawer(f);
            try {
                drawer.claim(1000);
                fail("claimed");
            } catch (JposException e) {
                assertEquals(BXLConst.ERROR_CANNOT_BE_CLAIMED, e.getMessage());
            }
            assertFalse(drawer.getClaimed());
            drawer.close();
        }
    }
}
