/*
 * Tests BXLConfigLoader under Robolectric, with the test application as its context. Each test
 * builds entries with newFile and addEntry and writes them with saveFile. It then reads them back
 * through a fresh loader from reopened, so the checks see what reached storage rather than what
 * the first loader holds in memory. The tests cover every category and bus, changes to bus,
 * address and the secure flag, removal, and the IllegalArgumentException messages for refused
 * additions. A name with no entry is expected to give -1 for category and bus and null for product
 * and address.
 */
package com.fenvilia.config.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.fenvilia.BXLConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import jpos.config.JposEntry;

@RunWith(RobolectricTestRunner.class)
public class BXLConfigLoaderTest {

    /**
     * Each loader gets the same Robolectric application as context, which is how a second loader
     * reads what the first one saved.
     */
    private static BXLConfigLoader newLoader() {
        return new BXLConfigLoader(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns a loader that has already run openFile, so its getters reflect only what an earlier
     * saveFile wrote and none of another loader's unsaved changes.
     */
    private static BXLConfigLoader reopened() throws Exception {
        BXLConfigLoader loader = newLoader();
        loader.openFile();
        return loader;
    }

    @Test
    public void entriesOfEveryCategoryAndBusAreSavedAndReadBack() throws Exception {
        BXLConfigLoader loader = newLoader();
        // newFile starts from an empty set of entries, so the count checked below does not depend
        // on anything an earlier test saved.
        loader.newFile();
        loader.addEntry("drawer", BXLConfigLoader.DEVICE_CATEGORY_CASH_DRAWER, BXLConfigLoader.PRODUCT_NAME_CASH_DRAWER,
                BXLConfigLoader.DEVICE_BUS_ETHERNET, "127.0.0.1:9100");
        // The sixth argument sets the secure flag, which is read back below as the string "true".
        loader.addEntry("msr", BXLConfigLoader.DEVICE_CATEGORY_MSR, BXLConfigLoader.PRODUCT_NAME_MSR,
                BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "00:11:22:33:44:55", true);
        loader.addEntry("scr", BXLConfigLoader.DEVICE_CATEGORY_SMART_CARD_RW, BXLConfigLoader.PRODUCT_NAME_SMART_CARD_RW,
                BXLConfigLoader.DEVICE_BUS_USB, "usb");
        loader.addEntry("lscr", BXLConfigLoader.DEVICE_CATEGORY_LOCAL_SMART_CARD_RW,
                BXLConfigLoader.PRODUCT_NAME_LOCAL_SMART_CARD_RW, BXLConfigLoader.DEVICE_BUS_WIFI, "10.0.0.1");
        // Six buses, each given a printer entry named "printer" plus the bus value, so the file
        // ends up with 4 + 6 = 10 entries.
        int[] buses = { BXLConfigLoader.DEVICE_BUS_BLUETOOTH, BXLConfigLoader.DEVICE_BUS_ETHERNET,
                BXLConfigLoader.DEVICE_BUS_USB, BXLConfigLoader.DEVICE_BUS_WIFI,
                BXLConfigLoader.DEVICE_BUS_WIFI_DIRECT, BXLConfigLoader.DEVICE_BUS_BLUETOOTH_LE };
        for (int bus : buses) {
            loader.addEntry("printer" + bus, BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER,
                    BXLConfigLoader.PRODUCT_NAME_SRP_S300, bus, "address" + bus);
        }
        loader.saveFile();

        BXLConfigLoader read = reopened();
        // The 10 is the four single-device entries plus one printer per bus.
        assertEquals(10, read.getEntries().size());
        assertEquals(BXLConfigLoader.DEVICE_CATEGORY_CASH_DRAWER, read.getDeviceCategory("drawer"));
        assertEquals(BXLConfigLoader.DEVICE_CATEGORY_MSR, read.getDeviceCategory("msr"));
        assertEquals(BXLConfigLoader.DEVICE_CATEGORY_SMART_CARD_RW, read.getDeviceCategory("scr"));
        assertEquals(BXLConfigLoader.DEVICE_CATEGORY_LOCAL_SMART_CARD_RW, read.getDeviceCategory("lscr"));
        for (int bus : buses) {
            assertEquals(BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, read.getDeviceCategory("printer" + bus));
            assertEquals(bus, read.getDeviceBus("printer" + bus));
        }
        // The service class, instance factory and JPOS version were never passed to addEntry, so
        // these checks show the loader fills them in itself from BXLConst.
        JposEntry msr = entry(read, "msr");
        assertEquals("true", msr.getPropertyValue(BXLConst.SECURE_PROP_NAME));
        assertEquals(BXLConst.SERVICE_CLASS_MSR, msr.getPropertyValue(JposEntry.SERVICE_CLASS_PROP_NAME));
        assertEquals(BXLConst.SERVICE_INSTANCE_FACTORY_CLASS, msr.getPropertyValue(JposEntry.SI_FACTORY_CLASS_PROP_NAME));
        assertEquals(BXLConst.JPOS_VERSION, msr.getPropertyValue(JposEntry.JPOS_VERSION_PROP_NAME));
    }

    @Test
    public void openFileReplacesUnsavedChangesWithTheSavedEntries() throws Exception {
        BXLConfigLoader loader = newLoader();
        loader.newFile();
        loader.addEntry("receipt", BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, BXLConfigLoader.PRODUCT_NAME_SPP_R200III,
                BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "74:F0:7D:00:00:01");
        // Only the receipt entry is saved; the entry added next exists only in this loader's
        // memory.
        loader.saveFile();
        loader.addEntry("unsaved", BXLConfigLoader.DEVICE_CATEGORY_MSR, BXLConfigLoader.PRODUCT_NAME_MSR,
                BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "74:F0:7D:00:00:01");

        // Reopening on the same loader drops the unsaved entry, so the list holds just the saved
        // one.
        loader.openFile();
        List<JposEntry> entries = loader.getEntries();
        assertEquals(1, entries.size());
        assertEquals("receipt", entries.get(0).getLogicalName());
        assertEquals(BXLConfigLoader.PRODUCT_NAME_SPP_R200III, loader.getProductName("receipt"));
        assertEquals(BXLConfigLoader.DEVICE_BUS_BLUETOOTH, loader.getDeviceBus("receipt"));
        assertEquals("74:F0:7D:00:00:01", loader.getAddress("receipt"));
        // An unknown logical name gives -1 for category and bus and null for product and address,
        // rather than throwing.
        assertEquals(-1, loader.getDeviceCategory("unsaved"));
        assertEquals(-1, loader.getDeviceBus("unsaved"));
        assertNull(loader.getProductName("unsaved"));
        assertNull(loader.getAddress("unsaved"));
    }

    @Test
    public void modifiedBusAddressAndSecureFlagSurviveSaving() throws Exception {
        BXLConfigLoader loader = newLoader();
        loader.newFile();
        loader.addEntry("a", BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, BXLConfigLoader.PRODUCT_NAME_SRP_S300,
                BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "old", true);
        loader.addEntry("b", BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, BXLConfigLoader.PRODUCT_NAME_SRP_S300,
                BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "old");
        // The form with bus and address only leaves the secure flag as it was added, and it still
        // reads "true" after the save.
        assertTrue(loader.modifyEntry("a", BXLConfigLoader.DEVICE_BUS_ETHERNET, "127.0.0.1:9100"));
        // With a trailing true, entry b gets the secure flag even though it was added without one.
        assertTrue(loader.modifyEntry("b", BXLConfigLoader.DEVICE_BUS_WIFI, "10.1.1.1", true));
        // A name with no entry makes modifyEntry return false instead of throwing.
        assertFalse(loader.modifyEntry("missing", BXLConfigLoader.DEVICE_BUS_USB, "x", true, false));
        loader.saveFile();

        BXLConfigLoader read = reopened();
        assertEquals(BXLConfigLoader.DEVICE_BUS_ETHERNET, read.getDeviceBus("a"));
        assertEquals("127.0.0.1:9100", read.getAddress("a"));
        assertEquals("true", entry(read, "a").getPropertyValue(BXLConst.SECURE_PROP_NAME));
        assertEquals(BXLConfigLoader.DEVICE_BUS_WIFI, read.getDeviceBus("b"));
        assertEquals("true", entry(read, "b").getPropertyValue(BXLConst.SECURE_PROP_NAME));

        // In the form with two trailing booleans, the last one is what gets stored as secure:
        // false here reads back as "false" after another save and reopen.
        assertTrue(read.modifyEntry("b", BXLConfigLoader.DEVICE_BUS_USB, "usb", true, false));
        read.saveFile();
        assertEquals("false", entry(reopened(), "b").getPropertyValue(BXLConst.SECURE_PROP_NAME));
    }

    @Test
    public void removedEntriesStayRemovedAfterSaving() throws Exception {
        BXLConfigLoader loader = newLoader();
        loader.newFile();
        for (String name : new String[] { "a", "b", "c" }) {
            loader.addEntry(name, BXLConfigLoader.DEVICE_CATEGORY_CASH_DRAWER, BXLConfigLoader.PRODUCT_NAME_CASH_DRAWER,
                    BXLConfigLoader.DEVICE_BUS_ETHERNET, "127.0.0.1");
        }
        // removeEntry returns true once; the second call finds nothing and returns false.
        assertTrue(loader.removeEntry("b"));
        assertFalse(loader.removeEntry("b"));
        loader.saveFile();
        BXLConfigLoader read = reopened();
        assertEquals(2, read.getEntries().size());
        assertEquals(-1, read.getDeviceCategory("b"));

        // Saving after removeAllEntries gives an empty list on reopening, and openFile does not
        // throw on it.
        read.removeAllEntries();
        read.saveFile();
        assertTrue(reopened().getEntries().isEmpty());
    }

    @Test
    public void mistakenEntriesAreRefusedAndNothingIsAdded() {
        BXLConfigLoader loader = newLoader();
        loader.newFile();
        loader.addEntry("taken", BXLConfigLoader.DEVICE_CATEGORY_MSR, BXLConfigLoader.PRODUCT_NAME_MSR,
                BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "x");
        // Both a duplicate name and an empty name fail with the logical-name message; each later
        // call uses a new name, so only the field under test is wrong.
        assertRefused(BXLConst.ERROR_INVALID_LOGICCAL_NAME, () -> loader.addEntry("taken",
                BXLConfigLoader.DEVICE_CATEGORY_MSR, BXLConfigLoader.PRODUCT_NAME_MSR, BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "x"));
        assertRefused(BXLConst.ERROR_INVALID_LOGICCAL_NAME, () -> loader.addEntry("",
                BXLConfigLoader.DEVICE_CATEGORY_MSR, BXLConfigLoader.PRODUCT_NAME_MSR, BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "x"));
        // 7 is refused as a category, with the category message.
        assertRefused(BXLConst.ERROR_INVALID_DEVICE_CATEGORY, () -> loader.addEntry("c", 7,
                BXLConfigLoader.PRODUCT_NAME_MSR, BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "x"));
        // A product must match its category: an MSR product under the printer category and a
        // printer product under the cash drawer category are both refused.
        assertRefused(BXLConst.ERROR_INVALID_PRODUCT_NAME, () -> loader.addEntry("p",
                BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, BXLConfigLoader.PRODUCT_NAME_MSR, BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "x"));
        assertRefused(BXLConst.ERROR_INVALID_PRODUCT_NAME, () -> loader.addEntry("d",
                BXLConfigLoader.DEVICE_CATEGORY_CASH_DRAWER, BXLConfigLoader.PRODUCT_NAME_SRP_S300, BXLConfigLoader.DEVICE_BUS_BLUETOOTH, "x"));
        // 6 is refused as a bus value, with the bus message.
        assertRefused(BXLConst.ERROR_INVALID_DEVICE_BUS, () -> loader.addEntry("b",
                BXLConfigLoader.DEVICE_CATEGORY_MSR, BXLConfigLoader.PRODUCT_NAME_MSR, 6, "x"));
        // The test method declares no checked exceptions, so the checked exception from getEntries
        // is rethrown as an AssertionError; exactly one entry proves that no refused call added
        // anything.
        try {
            assertEquals(1, loader.getEntries().size());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches by logical name and fails the test with the name as its message, rather than
     * returning null, when no entry matches.
     */
    private static JposEntry entry(BXLConfigLoader loader, String logicalName) throws Exception {
        for (JposEntry entry : loader.getEntries()) {
            if (entry.getLogicalName().equals(logicalName)) {
                return entry;
            }
        }
        throw new AssertionError(logicalName);
    }

    /**
     * Runnable is enough here because addEntry declares no checked exceptions. The AssertionError
     * from fail is not an IllegalArgumentException, so a call that was accepted is not swallowed
     * by the catch.
     */
    private static void assertRefused(String message, Runnable add) {
        try {
            add.run();
            fail("accepted");
        } catch (IllegalArgumentException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
