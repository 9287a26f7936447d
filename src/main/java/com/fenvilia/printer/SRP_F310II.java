/*
 * Passes the SRP-F310II model name to POSPrinter, then sets receipt width, character counts and
 * page area on the given properties.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_F310II extends POSPrinter{

	public SRP_F310II(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-F310II",properties, codePage, bluetoothDeviceName);

		properties.setRecLineWidth(512);
		properties.setRecLineChars(properties.getRecLineWidth()/12);
		// 512/12 truncates to 42 and 512/9 to 56, so the list reads "42,56,56".
		properties.setRecLineCharsList(properties.getRecLineWidth()/12+","+
				properties.getRecLineWidth()/9+","+
				properties.getRecLineWidth()/9);
		properties.setPageModeArea((properties.getRecLineWidth()+","+1662));
	}
}
