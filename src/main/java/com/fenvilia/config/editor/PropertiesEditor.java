package com.fenvilia.config.editor;

import com.fenvilia.BXLConst;
import com.fenvilia.config.simple.editor.JposEntryManager;

import java.lang.reflect.Field;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;

import jpos.config.JposEntry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.xml.SimpleXmlRegPopulator;

/**
 * Checks and writes the properties of the entries BXLConfigLoader adds.
 */
public class PropertiesEditor {
	private static final String[] CATEGORIES = { BXLConst.CASH_DRAWER, BXLConst.MSR, BXLConst.POS_PRINTER,
			BXLConst.SMART_CARD_RW, BXLConst.LOCAL_SMART_CARD_RW };
	private static final String[] SERVICE_CLASSES = { BXLConst.SERVICE_CLASS_CASH_DRAWER, BXLConst.SERVICE_CLASS_MSR,
			BXLConst.SERVICE_CLASS_POS_PRINTER, BXLConst.SERVICE_CLASS_SMART_CARD_RW,
			BXLConst.SERVICE_CLASS_LOCAL_SMART_CARD_RW };
	// Indexed by the BXLConfigLoader.DEVICE_BUS_* values
	private static final String[] BUSES = { BXLConst.DEVICE_BUS_BLUETOOTH, BXLConst.DEVICE_BUS_ETHERNET,
			BXLConst.DEVICE_BUS_USB, BXLConst.DEVICE_BUS_WIFI, BXLConst.DEVICE_BUS_WIFI_DIRECT,
			BXLConst.DEVICE_BUS_BLUETOOTH_LE };

	// Created after the tables above, which its constructor reads
	private static final PropertiesEditor INSTANCE = new PropertiesEditor();

	private final JposRegPopulator jposRegPopulator = new SimpleXmlRegPopulator();
	private final Set<String> printerProductNames = new HashSet<String>();

	private PropertiesEditor() {
		// The printer products are BXLConfigLoader's product names other than the category names
		for (Field field : BXLConfigLoader.class.getFields()) {
			if (field.getName().startsWith("PRODUCT_NAME_")) {
				try {
					printerProductNames.add((String) field.get(null));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		for (String category : CATEGORIES) {
			printerProductNames.remove(category);
		}
	}

	public static PropertiesEditor getInstance() {
		return INSTANCE;
	}

	/**
	 * The populator the entries are created with, loaded with and saved with.
	 */
	public JposRegPopulator getJposRegPopulator() {
		return jposRegPopulator;
	}

	/**
	 * Refuses an empty name and a name the manager already holds.
	 */
	public void verifyLogicalName(JposEntryManager manager, String logicalName) throws IllegalArgumentException {
		if (logicalName == null || logicalName.isEmpty()) {
			throw new IllegalArgumentException(BXLConst.ERROR_INVALID_LOGICCAL_NAME);
		}
		final Enumeration<JposEntry> entries = manager.getJposEntryList().getEntries();
		while (entries.hasMoreElements()) {
			if (entries.nextElement().getLogicalName().equals(logicalName)) {
				throw new IllegalArgumentException(BXLConst.ERROR_INVALID_LOGICCAL_NAME);
			}
		}
	}

	/**
	 * Writes the category, product, service class and factory, vendor and JavaPOS version. A POS
	 * printer takes one of the printer products; each other category takes its own name as its
	 * product.
	 */
	public void setStandardProperties(JposEntry entry, int deviceCategory, String productName)
			throws IllegalArgumentException {
		if (deviceCategory < 0 || deviceCategory >= CATEGORIES.length) {
			throw new IllegalArgumentException(BXLConst.ERROR_INVALID_DEVICE_CATEGORY);
		}
		final String category = CATEGORIES[deviceCategory];
		final boolean validProduct = deviceCategory == BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER
				? printerProductNames.contains(productName)
				: category.equals(productName);
		if (!validProduct) {
			throw new IllegalArgumentException(BXLConst.ERROR_INVALID_PRODUCT_NAME);
		}
		entry.addProperty(JposEntry.DEVICE_CATEGORY_PROP_NAME, category);
		entry.addProperty(JposEntry.PRODUCT_NAME_PROP_NAME, productName);
		entry.addProperty(JposEntry.SERVICE_CLASS_PROP_NAME, SERVICE_CLASSES[deviceCategory]);
		entry.addProperty(JposEntry.SI_FACTORY_CLASS_PROP_NAME, BXLConst.SERVICE_INSTANCE_FACTORY_CLASS);
		entry.addProperty(JposEntry.VENDOR_NAME_PROP_NAME, BXLConst.VENDOR_NAME);
		entry.addProperty(JposEntry.VENDOR_URL_PROP_NAME, BXLConst.VENDOR_URL);
		entry.addProperty(JposEntry.JPOS_VERSION_PROP_NAME, BXLConst.JPOS_VERSION);
	}

	/**
	 * Writes the bus as the string getDeviceBus reads back, the address, and the secure flag as
	 * the string claim reads.
	 */
	public void setBusProperties(JposEntry entry, int deviceBus, String address, boolean secure)
			throws IllegalArgumentException {
		if (deviceBus < 0 || deviceBus >= BUSES.length) {
			throw new IllegalArgumentException(BXLConst.ERROR_INVALID_DEVICE_BUS);
		}
		entry.addProperty("deviceBus", BUSES[deviceBus]);
		entry.addProperty(BXLConst.ADDRESS_PROP_NAME, address);
		entry.addProperty(BXLConst.SECURE_PROP_NAME, Boolean.toString(secure));
	}
}
