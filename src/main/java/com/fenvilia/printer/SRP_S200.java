/*
 * Names the SRP-S200 for POSPrinter and writes a 432 width, with derived counts and page area,
 * into the shared properties.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_S200 extends POSPrinter {

	public SRP_S200(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-S200", properties, codePage, bluetoothDeviceName);

		properties.setRecLineWidth(432);
		properties.setRecLineChars(properties.getRecLineWidth()/12);
		// 432/12 = 36 and 432/9 = 48, so the list is "36,48,48".
		properties.setRecLineCharsList(properties.getRecLineWidth()/12+","+
				properties.getRecLineWidth()/9+","+
				properties.getRecLineWidth()/9);
		properties.setPageModeArea((properties.getRecLineWidth()+","+1662));
	}
}
