/*
 * Builds the XM7-40 on MobilePrinter and overwrites its receipt width, counts and page area in the
 * passed properties.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class XM7_40 extends MobilePrinter {

	public XM7_40(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("XM7-40", properties, codePage, bluetoothDeviceName);
		properties.setRecLineWidth(832);
		properties.setRecLineChars(properties.getRecLineWidth()/12);
		// 832/12 = 69 and 832/9 = 92 after truncation, so the list is "69,92,92".
		properties.setRecLineCharsList(properties.getRecLineWidth()/12+","+
				properties.getRecLineWidth()/9+","+
				properties.getRecLineWidth()/9);
		properties.setPageModeArea((properties.getRecLineWidth()+","+1662));
	}
}
