/*
 * Sets the receipt line width to 832 for this mobile printer, which passes the fixed device name
 * "SLP-L410II" to MobilePrinter.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SPP_L410II extends MobilePrinter {
	public SPP_L410II(POSPrinterProperties properties, String codePage, String btDeviceName) {
		super("SLP-L410II", properties, codePage, btDeviceName);
		
		properties.setRecLineWidth(832);
		// Integer division gives 832/12=69 and 832/9=92, so the list is "69,92,92" and the
		// page-mode area is "832,2400".
		properties.setRecLineChars(properties.getRecLineWidth() / 12);
		properties.setRecLineCharsList(properties.getRecLineWidth()/12 
										+ ","
										+ properties.getRecLineWidth()/9
										+ ","
										+ properties.getRecLineWidth()/9);
		properties.setPageModeArea(properties.getRecLineWidth()+ ",2400");
	}
}
