/*
 * Names the SRP-F312 for POSPrinter and fills the shared properties with its receipt geometry
 * after the super constructor has run.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_F312 extends POSPrinter {
	
	public SRP_F312(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
		super("SRP-F312", properties, codePage, bluetoothDeviceName);

        properties.setRecLineWidth(576);
        properties.setRecLineChars(properties.getRecLineWidth()/12);
        // With width 576 this builds "48,64,64", and the page area below becomes "576,1662".
        properties.setRecLineCharsList(properties.getRecLineWidth()/12+","+
                properties.getRecLineWidth()/9+","+
                properties.getRecLineWidth()/9);
        properties.setPageModeArea((properties.getRecLineWidth()+","+1662));
	}

}
