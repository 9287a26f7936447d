/*
 * Creates the SRP-QE300 as a UnicodePOSPrinter, then overwrites receipt width, character counts
 * and page area in the shared properties.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_QE300 extends UnicodePOSPrinter {
	public SRP_QE300(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-QE300", properties, codePage, bluetoothDeviceName);

        properties.setRecLineWidth(512);
        properties.setRecLineChars(properties.getRecLineWidth()/12);
        // For width 512, 512/12 truncates to 42 and 512/9 to 56, giving the list "42,56,56".
        properties.setRecLineCharsList(properties.getRecLineWidth()/12+","+ 
        							   properties.getRecLineWidth()/9+","+ 
        							   properties.getRecLineWidth()/9);
        properties.setPageModeArea((properties.getRecLineWidth()+ "," + 1662));
	}
}
