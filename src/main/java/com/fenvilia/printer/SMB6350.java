/*
 * Sets the receipt line width to 576 for the SMB6350 and derives the character counts and
 * page-mode area, after the POSPrinter constructor has run.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SMB6350 extends POSPrinter {

	public SMB6350(POSPrinterProperties properties, String codePage, String bleDeviceName) {
		super("SMB6350", properties, codePage, bleDeviceName);

		properties.setRecLineWidth(576);
		// Integer division gives 576/12=48 characters and the list "48,64,64"; the page-mode area
		// becomes "576,1662".
		properties.setRecLineChars(properties.getRecLineWidth() / 12);
		properties.setRecLineCharsList(properties.getRecLineWidth()/12 
										+ ","
										+ properties.getRecLineWidth()/9
										+ ","
										+ properties.getRecLineWidth()/9);
		properties.setPageModeArea(properties.getRecLineWidth()+ ",1662");
	}

}
