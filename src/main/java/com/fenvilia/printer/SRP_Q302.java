/*
 * Builds the SRP-Q302 on UnicodePOSPrinter, whose encoding type picks how text becomes bytes, and
 * records a 576 width with derived values.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_Q302 extends UnicodePOSPrinter {
	public SRP_Q302(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-Q302", properties, codePage, bluetoothDeviceName);

        properties.setRecLineWidth(576);
        properties.setRecLineChars(properties.getRecLineWidth()/12);
        // 576/12 = 48 and 576/9 = 64 make the list "48,64,64".
        properties.setRecLineCharsList(properties.getRecLineWidth()/12+","+ 
        		properties.getRecLineWidth()/9+","+ 
        		properties.getRecLineWidth()/9);
        properties.setPageModeArea((properties.getRecLineWidth()+ "," + 1662));
	}
}
