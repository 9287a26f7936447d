package com.fenvilia.config.editor;

import android.content.Context;

import com.bixolon.commonlib.log.LogService;
import com.fenvilia.config.simple.editor.JposEntryManager;
import com.fenvilia.printer.Printer;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import jpos.JavaPOSContext;
import jpos.config.JposEntry;
import jpos.config.simple.SimpleEntry;
import jpos.util.JposEntryUtility;

/**
 * An interface provided by Bixolon for the extended API.<br>
 * This interface is used to add devices, remove devices, and modify devices.
 * 
 * <p>
 * The following process is required to add/delete/modify a device.
 * 
 * <ol>
 * <code>
 * <li>try {
 * <li>&nbsp;&nbsp;&nbsp;&nbsp;mLoader.openFile();
 * <li>&nbsp;&nbsp;&nbsp;&nbsp;--
 * <li>&nbsp;&nbsp;&nbsp;&nbsp;mLoader.saveFile();
 * <li>} catch (Exception e) {
 * <li>&nbsp;&nbsp;&nbsp;&nbsp;--
 * <li>}
 * </code>
 * </ol>
 * 
 * First of all, to add/delete/modify a device, open the device information using openFile(). After add/delete/modify a device, don't forget to call saveFile().
 * 
 */
public class BXLConfigLoader {
	/**
	 * getDeviceCategory returns one of these for a known category string, and -1 otherwise.
	 */
	public static final int DEVICE_CATEGORY_CASH_DRAWER = 0;
	public static final int DEVICE_CATEGORY_MSR = 1;
	public static final int DEVICE_CATEGORY_POS_PRINTER = 2;

	public static final int DEVICE_CATEGORY_SMART_CARD_RW = 3;

	public static final int DEVICE_CATEGORY_LOCAL_SMART_CARD_RW = 4;

	/**
	 * These values are the ints used by getDeviceBus, addEntry and modifyEntry. getDeviceBus and
	 * modifyEntry map each one to the stored string ("Bluetooth", "Wi-Fi Direct" and so on). A new
	 * bus needs a branch in both.
	 */
	public static final int DEVICE_BUS_BLUETOOTH = 0;
	public static final int DEVICE_BUS_ETHERNET = 1;
	public static final int DEVICE_BUS_USB = 2;
	public static final int DEVICE_BUS_WIFI = 3;
	public static final int DEVICE_BUS_WIFI_DIRECT = 4;
	public static final int DEVICE_BUS_BLUETOOTH_LE = 5;

	public static final String PRODUCT_NAME_SPP_100II = "SPP-100II";
	public static final String PRODUCT_NAME_SPP_R210 = "SPP-R210";
	public static final String PRODUCT_NAME_SPP_R215 = "SPP-R215";
	public static final String PRODUCT_NAME_SPP_R220 = "SPP-R220";
	public static final String PRODUCT_NAME_SPP_R200II = "SPP-R200II";
	public static final String PRODUCT_NAME_SPP_R200III = "SPP-R200III";
	public static final String PRODUCT_NAME_SPP_R300 = "SPP-R300";

	public static final String PRODUCT_NAME_SPP_R310 = "SPP-R310";

	public static final String PRODUCT_NAME_SPP_R318 = "SPP-R318";

	public static final String PRODUCT_NAME_SPP_R400 = "SPP-R400";
	public static final String PRODUCT_NAME_SPP_R410 = "SPP-R410";
	public static final String PRODUCT_NAME_SPP_R418 = "SPP-R418";
	public static final String PRODUCT_NAME_SRP_350IIOBE = "SRP-350IIOBE";
	public static final String PRODUCT_NAME_SRP_350III = "SRP-350III";
	public static final String PRODUCT_NAME_SRP_352III = "SRP-352III";
	public static final String PRODUCT_NAME_SRP_330II = "SRP-330II";
	public static final String PRODUCT_NAME_SRP_332II = "SRP-332II";
	public static final String PRODUCT_NAME_SRP_340II = "SRP-340II";
	public static final String PRODUCT_NAME_SRP_342II = "SRP-342II";
	public static final String PRODUCT_NAME_SRP_350PLUSIII = "SRP-350plusIII";
	public static final String PRODUCT_NAME_SRP_352PLUSIII = "SRP-352plusIII";
	public static final String PRODUCT_NAME_SRP_380 = "SRP-380";
	public static final String PRODUCT_NAME_SRP_382 = "SRP-382";
	public static final String PRODUCT_NAME_SRP_383 = "SRP-383";

	public static final String PRODUCT_NAME_SRP_S200 = "SRP-S200";
	public static final String PRODUCT_NAME_SRP_S300 = "SRP-S300";
	public static final String PRODUCT_NAME_SRP_S320 = "SRP-S320";
	public static final String PRODUCT_NAME_SRP_Q200 = "SRP-Q200";
	public static final String PRODUCT_NAME_SRP_Q300 = "SRP-Q300";
	public static final String PRODUCT_NAME_SRP_Q302 = "SRP-Q302";
	public static final String PRODUCT_NAME_SRP_QE300 = "SRP-QE300";
	public static final String PRODUCT_NAME_SRP_QE302 = "SRP-QE302";
	public static final String PRODUCT_NAME_SRP_E300 = "SRP-E300";
	public static final String PRODUCT_NAME_SRP_E302 = "SRP-E302";
	public static final String PRODUCT_NAME_SRP_B300 = "SRP-B300";
	public static final String PRODUCT_NAME_SRP_F310 = "SRP-F310";
	public static final String PRODUCT_NAME_SRP_F312 = "SRP-F312";
	public static final String PRODUCT_NAME_SRP_F310II = "SRP-F310II";
	public static final String PRODUCT_NAME_SRP_F312II = "SRP-F312II";
	public static final String PRODUCT_NAME_SRP_F313II = "SRP-F313II";
	public static final String PRODUCT_NAME_SRP_S3000 =  "SRP-S3000";
	public static final String PRODUCT_NAME_STP_103III = "STP-103III";
	
	public static final String PRODUCT_NAME_SRP_275III = "SRP-275III";
	
	public static final String PRODUCT_NAME_BK3_2 = "BK3-2";
	public static final String PRODUCT_NAME_BK3_3 = "BK3-3";
	public static final String PRODUCT_NAME_SMB6350 = "SMB6350";
	public static final String PRODUCT_NAME_SLP_X_SERIES = "SLP X-Series";
	public static final String PRODUCT_NAME_SLP_DX420 = "SLP-DX420";
	public static final String PRODUCT_NAME_SPP_L410II = "SLP-L410II";
	public static final String PRODUCT_NAME_XM7_40= "XM7-40";

	// The following names are also the device category values of these devices.
	public static final String PRODUCT_NAME_CASH_DRAWER = "CashDrawer";
	public static final String PRODUCT_NAME_MSR = "MSR";
	public static final String PRODUCT_NAME_SMART_CARD_RW = "SmartCardRW";
	public static final String PRODUCT_NAME_LOCAL_SMART_CARD_RW = "LocalSmartCardRW";
	/**
	 * Each loader owns its own entry manager. Entries opened, added or removed through one loader
	 * are not seen by another until saved and reopened.
	 */
	private final JposEntryManager jposEntryManager = new JposEntryManager();

	private static final String TAG = BXLConfigLoader.class.getSimpleName();

	static {
		try {
			// The native library is loaded here only when Printer has not already set its flag.
			// This keeps a second load from this class from being attempted.
			if(!Printer.isLoadLibrary) System.loadLibrary("bxl_common");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public BXLConfigLoader(Context context) {
		LogService.LogI(2, TAG, "BXLConfigLoader(" + context + ")");
		// Apart from logging, the constructor's only work is handing the context to JavaPOSContext
		// before any file call is made.
		JavaPOSContext.getInstance().setContext(context);
	}

	/**
	 * Open the device information for device configuration.
	 * 
	 * @see #newFile()
	 * @see #saveFile()
	 * @throws Exception
	 *             throws an exception if the device information cannot be opened.
	 */
	public void openFile() throws Exception {
		LogService.LogI(2, TAG, "openFile()");
		// This must come before the lookups and edits below, which all read the manager's entry
		// list.
		jposEntryManager.openFile();
	}

	/**
	 * Create a device information file for device configuration.
	 * 
	 * @see #saveFile()
	 * @see #openFile()
	 */
	public void newFile() {
		LogService.LogI(2, TAG, "newFile()");
		// This starts an entry set to be filled by addEntry and written by saveFile().
		jposEntryManager.newFile();
	}

	/**
	 * Save the device information changed for device configuration.
	 * 
	 * @see #newFile()
	 * @see #openFile()
	 * @throws Exception
	 *             throws an exception if the device information cannot be saved.
	 */
	public void saveFile() throws Exception {
		LogService.LogI(2, TAG, "saveFile()");
		// All adds, removals and modifications made since openFile() or newFile() are in memory
		// only until this call.
		jposEntryManager.saveFile();
	}

	/**
	 * Return the device type.<br>
	 * The types of devices that can be added/deleted/modified are CASHDRAWER, MSR, POS_PRINTER, SMART_CARD_RW and LOCAL_SMART_CARD_RW.
	 * 
	 * @param logicalName
	 *            the device name to get device type.
	 * @return device type, or -1 if not found
	 * @see #DEVICE_CATEGORY_CASH_DRAWER
	 * @see #DEVICE_CATEGORY_MSR
	 * @see #DEVICE_CATEGORY_POS_PRINTER
	 */
	public int getDeviceCategory(String logicalName) {
		LogService.LogI(2, TAG, "getDeviceCategory(" + logicalName + ")");
		final Enumeration<?> entries = jposEntryManager.getJposEntryList().getEntries();
		while (entries.hasMoreElements()) {
			final JposEntry entry = (JposEntry) entries.nextElement();
			// The first entry with an exactly equal name decides the result. A found entry whose
			// deviceCategory string is none of the five known values also gives -1.
			if (entry.getLogicalName().equals(logicalName)) {
				final String deviceCategory = (String) entry.getPropertyValue("deviceCategory");
				if (deviceCategory.equals(PRODUCT_NAME_CASH_DRAWER))
					return DEVICE_CATEGORY_CASH_DRAWER;
				else if (deviceCategory.equals(PRODUCT_NAME_MSR))
					return DEVICE_CATEGORY_MSR;
				else if (deviceCategory.equals("POSPrinter"))
					return DEVICE_CATEGORY_POS_PRINTER;
				else if (deviceCategory.equals(PRODUCT_NAME_SMART_CARD_RW))
					return DEVICE_CATEGORY_SMART_CARD_RW;
				else if (deviceCategory.equals(PRODUCT_NAME_LOCAL_SMART_CARD_RW))
					return DEVICE_CATEGORY_LOCAL_SMART_CARD_RW;
			}
		}
		return -1;
	}

	/**
	 * Return the product model name.<br>
	 * To add a device, the product name is required.<br>
	 * The device product types are different for each device type.
	 * 
	 * @param logicalName
	 *            The device name to get the product name.
	 * @return product model name
	 * @see #PRODUCT_NAME_CASH_DRAWER
	 * @see #PRODUCT_NAME_MSR
	 * @see #PRODUCT_NAME_SPP_100II
	 * @see #PRODUCT_NAME_SPP_R200II
	 * @see #PRODUCT_NAME_SPP_R200III
	 * @see #PRODUCT_NAME_SRP_350IIOBE
	 * @see #PRODUCT_NAME_SRP_382
	 * @see #PRODUCT_NAME_SRP_S200
	 * @see #PRODUCT_NAME_SRP_S300
	 */
	public String getProductName(String logicalName) {
		LogService.LogI(2, TAG, "getProductName(" + logicalName + ")");
		final Enumeration<?> entries = jposEntryManager.getJposEntryList().getEntries();
		while (entries.hasMoreElements()) {
			final JposEntry entry = (JposEntry) entries.nextElement();
			// Only the first entry with an exactly equal name is read. The method returns null
			// when no entry has that name.
			if (entry.getLogicalName().equals(logicalName))
				return (String) entry.getPropertyValue("productName");
		}
		return null;
	}

	/**
	 * Return the connection type.<br>
	 * To add a device, connection type is required for extended API.
	 * 
	 * @param logicalName
	 *            The device name to get the connection type.
	 * @return connection type, or -1 if not found
	 * @see #DEVICE_BUS_BLUETOOTH
	 * @see #DEVICE_BUS_ETHERNET
	 * @see #DEVICE_BUS_USB
	 * @see #DEVICE_BUS_WIFI
	 */
	public int getDeviceBus(String logicalName) {
		LogService.LogI(2, TAG, "getDeviceBus(" + logicalName + ")");
		final Enumeration<?> entries = jposEntryManager.getJposEntryList().getEntries();
		while (entries.hasMoreElements()) {
			final JposEntry entry = (JposEntry) entries.nextElement();
			if (entry.getLogicalName().equals(logicalName)) {
				final String connectType = (String) entry.getPropertyValue("deviceBus");
				// These strings must match the ones modifyEntry writes for each DEVICE_BUS
				// constant. If either side changes alone, a stored bus reads back as -1.
				if (connectType.equals("Bluetooth"))
					return DEVICE_BUS_BLUETOOTH;
				else if (connectType.equals("Ethernet"))
					return DEVICE_BUS_ETHERNET;
				else if (connectType.equals("USB"))
					return DEVICE_BUS_USB;
				else if (connectType.equals("Wi-Fi"))
					return DEVICE_BUS_WIFI;
				else if (connectType.equals("Wi-Fi Direct"))
					return DEVICE_BUS_WIFI_DIRECT;
				else if (connectType.equals("Bluetooth Low Energy"))
					return DEVICE_BUS_BLUETOOTH_LE;
			}
		}
		return -1;
	}

	/**
	 * Return the device address.<br>
	 * To add a device, the device address is required.<br>
	 * The address of devices depend on the type of devices.
	 * 
	 * @param logicalName
	 *            the device name to get the device address.
	 * @return device address
	 */
	public String getAddress(String logicalName) {
		LogService.LogI(2, TAG, "getAddress(" + logicalName + ")");
		final Enumeration<?> entries = jposEntryManager.getJposEntryList().getEntries();
		while (entries.hasMoreElements()) {
			final JposEntry entry = (JposEntry) entries.nextElement();
			// Only the first entry with an exactly equal name is read. The method returns null
			// when no entry has that name.
			if (entry.getLogicalName().equals(logicalName))
				return (String) entry.getPropertyValue("address");
		}
		return null;
	}

	/**
	 * Return all devices information.
	 * 
	 * @return List of JposEntry
	 * @throws Exception
	 *             declared for callers; the device information should be opened first.
	 * @see #openFile()
	 */
	public List<JposEntry> getEntries() throws Exception {
		LogService.LogI(2, TAG, "getEntries()");
		final Enumeration<?> entries = jposEntryManager.getJposEntryList().getEntries();
		// This is a new list. Adding to it or removing from it does not change the managed
		// entries. The JposEntry objects are the same ones the manager holds, so editing their
		// properties does change them.
		final LinkedList<JposEntry> llEntries = new LinkedList<>();
		while (entries.hasMoreElements()) {
			final JposEntry entry = (JposEntry) entries.nextElement();
			llEntries.add(entry);
		}
		return llEntries;
	}

	/**
	 * Add devices.<br>
	 * To add a device, device name, device type, connection type and address are required.
	 * 
	 * @param logicalName
	 *            The device name that the application uses.
	 * @param deviceCategory
	 *            The device type <br>
	 *            {@link BXLConfigLoader#DEVICE_CATEGORY_CASH_DRAWER}<br>
	 *            {@link BXLConfigLoader#DEVICE_CATEGORY_MSR}<br>
	 *            {@link BXLConfigLoader#DEVICE_CATEGORY_POS_PRINTER}
	 * @param productName
	 *            The product model name.<br>
	 *            PRODUCT_NAME_CASH_DRAWER<br>
	 *            PRODUCT_NAME_MSR<br>
	 *            PRODUCT_NAME_SPP_100II<br>
	 *            PRODUCT_NAME_SPP_R200II<br>
	 *            PRODUCT_NAME_SPP_R200III<br>
	 *            PRODUCT_NAME_SRP_350IIOBE<br>
	 *            PRODUCT_NAME_SRP_382<br>
	 *            PRODUCT_NAME_SRP_S200<br>
	 *            PRODUCT_NAME_SRP_S300<br>
	 *            (*Options vary depending on the type of device)
	 * @param deviceBus
	 *            The connection type of the devices.<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_BLUETOOTH}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_ETHERNET}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_USB}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_WIFI}
	 * @param address
	 *            The address of the devices <br>
	 *            * Bluetooth : MAC Address(EX:11:22:33:AA:BB:CC) <br>
	 *            * USB : LibUSB(bxlusb:), AOA(bxlusbaoa:), iOS(bxlusbiaa:) + VendorId + ProductId + LocationId + SerialNumber(EX: bxlusb:1155.22288.01.x1234567A)
	 * @throws IllegalArgumentException
	 *             throws an exception if the device cannot be added.
	 * @see #saveFile()
	 */
	public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address) throws IllegalArgumentException {
		LogService.LogI(2, TAG, "addEntry(" + logicalName + ", " + deviceCategory + ", " + productName + ", " + deviceBus + ", " + address + ")");
		// Connections added through this overload are set up with secure false.
		addEntry(logicalName, deviceCategory, productName, deviceBus, address, false);
	}

	/**
	 * Add devices.<br>
	 * To add a device, device name, device type, connection type and address are required.
	 * 
	 * @param logicalName
	 *            The device name that the application uses.
	 * @param deviceCategory
	 *            The device type<br>
	 *            {@link BXLConfigLoader#DEVICE_CATEGORY_CASH_DRAWER}<br>
	 *            {@link BXLConfigLoader#DEVICE_CATEGORY_MSR}<br>
	 *            {@link BXLConfigLoader#DEVICE_CATEGORY_POS_PRINTER}
	 * @param productName
	 *            The product model name. <br>
	 *            PRODUCT_NAME_CASH_DRAWER <br>
	 *            PRODUCT_NAME_MSR <br>
	 *            PRODUCT_NAME_SPP_100II <br>
	 *            PRODUCT_NAME_SPP_R200II <br>
	 *            PRODUCT_NAME_SPP_R200III <br>
	 *            PRODUCT_NAME_SRP_350IIOBE <br>
	 *            PRODUCT_NAME_SRP_382 <br>
	 *            PRODUCT_NAME_SRP_S200 <br>
	 *            PRODUCT_NAME_SRP_S300 <br>
	 *            (*Options vary depending on the type of device)
	 * @param deviceBus
	 *            The connection type of the devices.<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_BLUETOOTH}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_ETHERNET}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_USB}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_WIFI}
	 * @param address
	 *            The address of the devices.<br>
	 *            * Bluetooth : MAC Address(EX:11:22:33:AA:BB:CC)<br>
	 *            * USB : LibUSB(bxlusb:), AOA(bxlusbaoa:), iOS(bxlusbiaa:) + VendorId + ProductId + LocationId + SerialNumber(EX: bxlusb:1155.22288.01.x1234567A)
	 * @param secure
	 *            Whether to use security for connections.<br>
	 *            True is used, false is not used.
	 * @throws IllegalArgumentException
	 *             throws an exception if the device cannot be added.
	 * @see #saveFile()
	 * @see #addEntry(String, int, String, int, String)
	 */
	public void addEntry(String logicalName, int deviceCategory, String productName, int deviceBus, String address, boolean secure) throws IllegalArgumentException {
		LogService.LogI(2, TAG, "addEntry(" + logicalName + ", " + deviceCategory + ", " + productName + ", " + deviceBus + ", " + address + ", " + secure + ")");
		final PropertiesEditor editor = PropertiesEditor.getInstance();
		// The name is checked before any entry is built. A rejected name therefore throws with
		// nothing added to the manager.
		editor.verifyLogicalName(jposEntryManager, logicalName);
		final JposEntry entry = new SimpleEntry(logicalName, editor.getJposRegPopulator());
		editor.setStandardProperties(entry, deviceCategory, productName);
		editor.setBusProperties(entry, deviceBus, address, secure);
		// This runs after the standard and bus properties are set, so it only fills required
		// properties those two steps left absent.
		JposEntryUtility.addMissingRequiredProps(entry);
		// The entry joins the manager only after every step above has succeeded. If any step
		// throws, the entry list is unchanged. Nothing reaches storage until saveFile().
		jposEntryManager.addJposEntry(entry);
	}

	/**
	 * Remove a selected device from the result of getEntries().
	 * 
	 * @param logicalName
	 *            A device name to be removed.
	 * @return True on success, false otherwise.
	 * @see #saveFile()
	 * @see #removeAllEntries()
	 */
	public boolean removeEntry(String logicalName) {
		LogService.LogI(2, TAG, "removeEntry(" + logicalName + ")");
		final Enumeration<?> entries = jposEntryManager.getJposEntryList().getEntries();
		while (entries.hasMoreElements()) {
			final JposEntry entry = (JposEntry) entries.nextElement();
			// The method returns right after removing, so the enumeration is never advanced over a
			// list it has just changed. Only the first entry with the name is removed.
			if (entry.getLogicalName().equals(logicalName)) {
				jposEntryManager.removeJposEntry(entry);
				return true;
			}
		}
		return false;
	}

	/**
	 * Remove all devices from the result of getEntries().
	 * 
	 * @see #saveFile()
	 * @see #removeEntry(String)
	 */
	public void removeAllEntries() {
		LogService.LogI(2, TAG, "removeAllEntries()");
		final int entrySize = jposEntryManager.getJposEntryList().size();
		String logicalName = "";

		// The size is read once before the loop, and each pass removes whatever entry is at index
		// 0. Removal shifts the rest forward, so index 0 always holds the next entry. Looping over
		// a growing index against a shrinking list would skip entries.
		for (int i = 0; i < entrySize; i++) {
			final JposEntry entry = jposEntryManager.getJposEntryList().getEntries(0);
			logicalName = entry.getLogicalName();
			// This removes by name, and removeEntry drops the first entry with that name. That
			// entry is the one just read at index 0, so each pass removes exactly the head.
			removeEntry(logicalName);
		}
	}

	/**
	 * Change the device properties except for device type and device name.
	 * 
	 * @param logicalName
	 *            The device name to be changed.
	 * @param deviceBus
	 *            Connection type of the devices <br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_BLUETOOTH}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_ETHERNET}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_USB}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_WIFI}
	 * @param address
	 *            The address of devices <br>
	 *            * Bluetooth : MAC Address(EX:11:22:33:AA:BB:CC) <br>
	 *            * USB : LibUSB(bxlusb:), AOA(bxlusbaoa:), iOS(bxlusbiaa:) + VendorId + ProductId + LocationId + SerialNumber(EX: bxlusb:1155.22288.01.x1234567A)
	 * @return True if the device was changed.
	 * @see #saveFile()
	 * @see #modifyEntry(String, int, String, boolean)
	 */
	public boolean modifyEntry(String logicalName, int deviceBus, String address) {
		LogService.LogI(2, TAG, "modifyEntry(" + logicalName + ", " + deviceBus + ", " + address + ")");
		// Passing modifySecure false keeps whatever secure value the entry already has.
		return modifyEntry(logicalName, deviceBus, address, false, false);
	}

	/**
	 * Change the device properties except for device type and device name.
	 * 
	 * @param logicalName
	 *            The device name to be changed.
	 * @param deviceBus
	 *            Connection type of the devices. <br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_BLUETOOTH}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_ETHERNET}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_USB}<br>
	 *            {@link BXLConfigLoader#DEVICE_BUS_WIFI}
	 * @param address
	 *            The address of devices. <br>
	 *            * Bluetooth : MAC Address(EX:11:22:33:AA:BB:CC) <br>
	 *            * USB : LibUSB(bxlusb:), AOA(bxlusbaoa:), iOS(bxlusbiaa:) + VendorId + ProductId + LocationId + SerialNumber(EX: bxlusb:1155.22288.01.x1234567A)
	 * @param secure
	 *            Whether to use security for connection. <br>
	 *            True is used, false is not used.
	 * @return True if the device was changed. False otherwise.
	 * @see #saveFile()
	 * @see #modifyEntry(String, int, String)
	 */
	public boolean modifyEntry(String logicalName, int deviceBus, String address, boolean secure) {
		LogService.LogI(2, TAG, "modifyEntry(" + logicalName + ", " + deviceBus + ", " + address + ", " + secure + ")");
		// Passing modifySecure true makes the given secure value replace the stored one.
		return modifyEntry(logicalName, deviceBus, address, true, secure);
	}

	// The secure property is only written when modifySecure is set.
	public boolean modifyEntry(String logicalName, int deviceBus, String address, boolean modifySecure, boolean secure) {
		LogService.LogI(2, TAG, "modifyEntry(" + logicalName + ", " + deviceBus + ", " + address + ", " + modifySecure + ", " + secure + ")");
		// Only the first entry whose logical name equals the argument is changed. The match is
		// exact and case-sensitive. Changes stay in memory until saveFile().
		final Enumeration<?> entries = jposEntryManager.getJposEntryList().getEntries();
		while (entries.hasMoreElements()) {
			final JposEntry entry = (JposEntry) entries.nextElement();
			if (entry.getLogicalName().equals(logicalName)) {
				// A deviceBus value outside the six DEVICE_BUS constants matches no case. The
				// stored deviceBus is then left as it was, yet the address is still replaced and
				// the method returns true.
				switch (deviceBus) {
					case DEVICE_BUS_BLUETOOTH:
						entry.modifyPropertyValue("deviceBus", "Bluetooth");
						break;
					case DEVICE_BUS_BLUETOOTH_LE:
						entry.modifyPropertyValue("deviceBus", "Bluetooth Low Energy");
						break;
					case DEVICE_BUS_ETHERNET:
						entry.modifyPropertyValue("deviceBus", "Ethernet");
						break;
					case DEVICE_BUS_USB:
						entry.modifyPropertyValue("deviceBus", "USB");
						break;
					case DEVICE_BUS_WIFI:
						entry.modifyPropertyValue("deviceBus", "Wi-Fi");
						break;
					case DEVICE_BUS_WIFI_DIRECT:
						entry.modifyPropertyValue("deviceBus", "Wi-Fi Direct");
						break;
				}
				entry.modifyPropertyValue("address", address);
				if (modifySecure)
					entry.modifyPropertyValue("secure", Boolean.toString(secure));
				return true;
			}
		}
		return false;
	}
}
