/*
 * Names the STP-103III for POSPrinter and sets width 384, with derived character counts and page
 * area, in the shared properties.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class STP_103III extends POSPrinter {

	public STP_103III(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("STP-103III", properties, codePage, bluetoothDeviceName);

		properties.setRecLineWidth(384);
		properties.setRecLineChars(properties.getRecLineWidth()/12);
		// 384/12 = 32 and 384/9 truncates to 42, giving "32,42,42".
		properties.setRecLineCharsList(properties.getRecLineWidth()/12+","+
				properties.getRecLineWidth()/9+","+
				properties.getRecLineWidth()/9);
		properties.setPageModeArea((properties.getRecLineWidth()+","+1662));
	}	
}
