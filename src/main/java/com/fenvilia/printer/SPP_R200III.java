/*
 * Sets the receipt line width to 384 for this mobile printer model and derives its character
 * counts and page-mode area, after the MobilePrinter constructor has run.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SPP_R200III extends MobilePrinter {
	public SPP_R200III(String deviceName, POSPrinterProperties properties, String codePage, String btDeviceName) {
		super(deviceName, properties, codePage, btDeviceName);
		
		properties.setRecLineWidth(384);
		// 384/12=32 and 384/9=42 after truncation, which gives "32,42,42" and a page-mode area of
		// "384,2400".
		properties.setRecLineChars(properties.getRecLineWidth() / 12);
		properties.setRecLineCharsList(properties.getRecLineWidth()/12 
										+ ","
										+ properties.getRecLineWidth()/9
										+ ","
										+ properties.getRecLineWidth()/9);
		properties.setPageModeArea(properties.getRecLineWidth()+ ",2400");
	}
}
