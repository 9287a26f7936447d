/*
 * Creates the SRP-S300 on POSPrinter and picks its receipt width from the global
 * BXLConst.customService before deriving counts and page area from it.
 */
package com.fenvilia.printer;

import com.fenvilia.BXLConst;
import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_S300 extends POSPrinter{

	public SRP_S300(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-S300",properties, codePage, bluetoothDeviceName);

		int width = 576;
		if(BXLConst.customService == BXLConst.CUSTOM_SERVICE.PAX){
			// Only the PAX custom service widens to 640, giving chars 53 and list "53,71,71";
			// otherwise 576 gives "48,64,64".
			width = 640;
		}
		properties.setRecLineWidth(width);
		properties.setRecLineChars(properties.getRecLineWidth()/12);
		properties.setRecLineCharsList(properties.getRecLineWidth()/12+","+
				properties.getRecLineWidth()/9+","+
				properties.getRecLineWidth()/9);
		properties.setPageModeArea((properties.getRecLineWidth()+","+1662));
	}
}
