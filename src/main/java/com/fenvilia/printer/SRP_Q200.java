/*
 * Hands the SRP-Q200 name to POSPrinter, then stores a width of 432 and values computed from it in
 * the shared properties.
 */
package com.fenvilia.printer;

import com.fenvilia.services.posprinter.POSPrinterProperties;

public class SRP_Q200 extends POSPrinter {
    public SRP_Q200(POSPrinterProperties properties, String codePage, String bluetoothDeviceName) {
        super("SRP-Q200", properties, codePage, bluetoothDeviceName);

        properties.setRecLineWidth(432);
        properties.setRecLineChars(properties.getRecLineWidth() / 12);
        // 432 divides evenly: 432/12 = 36 and 432/9 = 48, giving the list "36,48,48".
        properties.setRecLineCharsList(properties.getRecLineWidth() / 12 + "," + properties.getRecLineWidth() / 9 + ","
                + properties.getRecLineWidth() / 9);
        properties.setPageModeArea((properties.getRecLineWidth() + "," + 1662));
    }
}
