/*
 * Sets the receipt line width to 384 for this mobile printer model and derives its character
 * counts and page-mode area, after the MobilePrinter constructor has run.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SPP_100II extends MobilePrinter {
	public SPP_100II(String deviceName, POSPrinterProperties properties, String codePage, String btDeviceName) {
		super(deviceName, properties, codePage, btDeviceName);
		
		properties.setRecLineWidth(384);
		// 384/12=32 and 384/9=42 (42.67 truncated), so the list is "32,42,42" and the page-mode
		// area is "384,2400".
		properties.setRecLineChars(properties.getRecLineWidth() / 12);
		properties.setRecLineCharsList(properties.getRecLineWidth()/12 
										+ ","
										+ properties.getRecLineWidth()/9
										+ ","
										+ properties.getRecLineWidth()/9);
		properties.setPageModeArea(properties.getRecLineWidth()+ ",2400");
	}
}
