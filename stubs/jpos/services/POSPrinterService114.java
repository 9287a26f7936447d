/*
 * Stand-in for the POSPrinter service interface (UnifiedPOS 1.14) of the printer vendor's Android
 * JavaPOS port (not served by any registry). It takes the place of the javapos jar's empty
 * interface of the same name, as project classes come first on the class path, and adds the
 * Android port's bitmap, PDF and SVG printing.
 */
package jpos.services;

import android.graphics.Bitmap;
import android.net.Uri;

import jpos.JposException;
import jpos.POSPrinter;

public interface POSPrinterService114 extends POSPrinterService113 {
    void printBitmap(int station, Bitmap bitmap, int width, int alignment) throws JposException;
    void printBitmap(int station, String fileName, int width, int alignment,
            POSPrinter.BitmapOptions options) throws JposException;
    void printPDFFile(int station, Uri pdfUri, int width, int alignment, int page)
            throws JposException;
    void printPDFFile(int station, Uri pdfUri, int width, int alignment, int startPage,
            int endPage) throws JposException;
    int getCountPDFPages(Uri pdfUri) throws JposException;
    long setPDFLicenseKey(String key) throws JposException;
    void printSvg(int station, String fileName, int width, int alignment, int rotate)
            throws JposException;
}
