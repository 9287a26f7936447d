/*
 * Gives POSPrinter the SRP-F313II name and writes a width of 604, plus values derived from it,
 * into the shared properties.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_F313II extends POSPrinter {
    public SRP_F313II(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
        super("SRP-F313II", properties, codePage, bluetoothDeviceName);

        properties.setRecLineWidth(604);
        properties.setRecLineChars(properties.getRecLineWidth() / 12);
        // Integer division drops remainders: 604/12 = 50 and 604/9 = 67, so the list is
        // "50,67,67".
        properties.setRecLineCharsList(properties.getRecLineWidth() / 12 + "," + properties.getRecLineWidth() / 9 + ","
                + properties.getRecLineWidth() / 9);
        properties.setPageModeArea((properties.getRecLineWidth() + "," + 1662));
    }
}
