/*
 * Turns plain text into printer bytes according to a per-instance encoding type. At the code-page
 * type, getNormalData defers to POSPrinter; the UTF-8 type builds through EscapeSequenceBuilder
 * with 65001; the UTF-16 and UTF-32 types both build with the jpos Unicode character set.
 * Subclasses pass their device name and settings straight to POSPrinter, and setEncodingType can
 * change the type at any time.
 */
package com.fenvilia.printer;

import com.bixolon.commonlib.log.LogService;
import com.fenvilia.printer.builder.EscapeSequenceBuilder;
import com.fenvilia.services.posprinter.POSPrinterProperties;

import jpos.POSPrinterConst;

public abstract class UnicodePOSPrinter extends POSPrinter {
    private static final String TAG = UnicodePOSPrinter.class.getSimpleName();

    private final byte PRINTER_ID_ENCODING_TYPE_CODE_PAGE = 0;
    private final byte PRINTER_ID_ENCODING_TYPE_UTF8 = 1;
    private final byte PRINTER_ID_ENCODING_TYPE_UTF16 = 2;
    private final byte PRINTER_ID_ENCODING_TYPE_UTF32 = 4;
    /**
     * Starts at the code-page type, so output matches POSPrinter until setEncodingType stores
     * another value; the setter checks nothing.
     */
    private int encodingType = PRINTER_ID_ENCODING_TYPE_CODE_PAGE;

    public UnicodePOSPrinter(String deviceName, POSPrinterProperties properties, String codePage,
            String bluetoothDeviceName) {
        super(deviceName, properties, codePage, bluetoothDeviceName);
    }

    @Override
    public byte[] getNormalData(final String data) {
        final EscapeSequenceBuilder builder = new EscapeSequenceBuilder();

        switch (getEncodingType()) {
            case PRINTER_ID_ENCODING_TYPE_UTF8:
                LogService.LogD(2, TAG, "PRINTER_ID_ENCODING_TYPE_UTF8");
                return builder.build(data, 65001);
            case PRINTER_ID_ENCODING_TYPE_UTF16:
                LogService.LogD(2, TAG, "PRINTER_ID_ENCODING_TYPE_UTF16");
                return builder.build(data, POSPrinterConst.PTR_CS_UNICODE);
            case PRINTER_ID_ENCODING_TYPE_UTF32:
                LogService.LogD(2, TAG, "PRINTER_ID_ENCODING_TYPE_UTF32");
                return builder.build(data, POSPrinterConst.PTR_CS_UNICODE);
            case PRINTER_ID_ENCODING_TYPE_CODE_PAGE:
                LogService.LogD(2, TAG, "PRINTER_ID_ENCODING_TYPE_CODE_PAGE");
                return super.getNormalData(data);
            // Any stored type outside 0, 1, 2 and 4, such as 3, returns null instead of bytes.
            default:
                return null;
        }
    }

    public void setEncodingType(int encodingType) {
        this.encodingType = encodingType;
    }

    public int getEncodingType() {
        return this.encodingType;
    }
}
