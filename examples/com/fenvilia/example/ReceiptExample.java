package com.fenvilia.example;

import android.content.Context;

import com.fenvilia.config.editor.BXLConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService114;
import standin.StandInPrinter;

/**
 * Prints a short receipt on the stand-in printer, as an app and a JavaPOS host would, then shows
 * the bytes the printer received. Settings (system properties): example.product, the printer's
 * product name; example.text, the receipt text, where "ESC|" stands for the escape character and
 * "\n" for a new line.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiptExample {
    private static final String NAME = "receipt";

    @Test
    public void printReceipt() throws Exception {
        String product = System.getProperty("example.product", BXLConfigLoader.PRODUCT_NAME_SRP_S300);
        String text = System.getProperty("example.text", "ESC|cAESC|bCReceiptESC|N\\nTea 2.50\\n")
                .replace("ESC|", "\u001b|").replace("\\n", "\n");

        StandInPrinter printer = new StandInPrinter(product);
        int port = printer.start();

        // The app keeps its device list with the config loader.
        Context context = RuntimeEnvironment.getApplication();
        BXLConfigLoader loader = new BXLConfigLoader(context);
        loader.newFile();
        loader.addEntry(NAME, BXLConfigLoader.DEVICE_CATEGORY_POS_PRINTER, product,
                BXLConfigLoader.DEVICE_BUS_ETHERNET, "127.0.0.1:" + port);
        loader.saveFile();

        // A JavaPOS host reads the entry and builds the service through the entry's factory.
        BXLConfigLoader host = new BXLConfigLoader(context);
        host.openFile();
        JposEntry entry = null;
        for (JposEntry e : host.getEntries()) {
            if (e.getLogicalName().equals(NAME)) {
                entry = e;
            }
        }
        String factory = (String) entry.getPropertyValue(JposEntry.SI_FACTORY_CLASS_PROP_NAME);
        POSPrinterService114 service = (POSPrinterService114) ((JposServiceInstanceFactory)
                Class.forName(factory).getDeclaredConstructor().newInstance()).createInstance(NAME, entry);

        service.open(NAME, new PrintingCallbacks());
        service.setPowerNotify(JposConst.JPOS_PN_ENABLED);
        service.claim(1000);
        service.setDeviceEnabled(true);

        service.printNormal(POSPrinterConst.PTR_S_RECEIPT, text);
        service.printBarCode(POSPrinterConst.PTR_S_RECEIPT, "4006381333931", POSPrinterConst.PTR_BCS_EAN13,
                80, 2, POSPrinterConst.PTR_BC_CENTER, POSPrinterConst.PTR_BC_TEXT_BELOW);
        if (service.getCapRecMarkFeed() == 0) {
            service.cutPaper(100);
        } else {
            // Mobile models have no cutter: they feed to the next mark instead.
            service.markFeed(POSPrinterConst.PTR_MF_TO_NEXT_TOF);
        }

        service.release();
        service.close();

        // The printer reads on a thread of its own: wait for the release's last command (GS a 0).
        byte[] received = printer.received();
        for (int i = 0; i < 100 && !endsWith(received, new byte[] {0x1D, 0x61, 0x00}); i++) {
            Thread.sleep(50);
            received = printer.received();
        }
        printer.close();

        System.out.println("The printer received " + received.length + " bytes:");
        StringBuilder hex = new StringBuilder();
        StringBuilder plain = new StringBuilder();
        for (int i = 0; i < received.length; i++) {
            int b = received[i] & 0xFF;
            hex.append(String.format("%02X", b)).append(i % 16 == 15 ? '\n' : ' ');
            plain.append(b == '\n' || (b >= 0x20 && b < 0x7F) ? (char) b : '.');
        }
        System.out.println(hex);
        System.out.println("As text:\n" + plain);
    }

    private static boolean endsWith(byte[] data, byte[] tail) {
        return data.length >= tail.length
                && Arrays.equals(Arrays.copyOfRange(data, data.length - tail.length, data.length), tail);
    }

    /** The host's callbacks: each event is printed. */
    private static final class PrintingCallbacks implements EventCallbacks {
        @Override
        public BaseControl getEventSource() {
            return null;
        }

        @Override
        public void fireDataEvent(DataEvent e) {
            System.out.println("DataEvent " + e.getStatus());
        }

        @Override
        public void fireDirectIOEvent(DirectIOEvent e) {
            System.out.println("DirectIOEvent " + e.getEventNumber() + " " + e.getData());
        }

        @Override
        public void fireErrorEvent(ErrorEvent e) {
            System.out.println("ErrorEvent " + e.getErrorCode() + " " + e.getErrorCodeExtended());
        }

        @Override
        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            System.out.println("OutputCompleteEvent " + e.getOutputID());
        }

        @Override
        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            System.out.println("StatusUpdateEvent " + e.getStatus());
        }
    }
}
