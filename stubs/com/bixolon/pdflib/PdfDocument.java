/*
 * Stand-in for the document handle of the printer vendor's PDF library (not served by any
 * registry). It holds an android.graphics.pdf.PdfRenderer and the one page that renderer may have
 * open at a time; PdfCore does the work.
 */
package com.bixolon.pdflib;

import android.graphics.pdf.PdfRenderer;

public class PdfDocument {
    final PdfRenderer renderer;
    PdfRenderer.Page page;

    PdfDocument(PdfRenderer renderer) {
        this.renderer = renderer;
    }

    /** Returns the page at index, opening it in place of any other open page. */
    synchronized PdfRenderer.Page page(int index) {
        if (page != null && page.getIndex() == index) {
            return page;
        }
        if (page != null) {
            page.close();
            page = null;
        }
        page = renderer.openPage(index);
        return page;
    }

    synchronized void close() {
        if (page != null) {
            page.close();
            page = null;
        }
        renderer.close();
    }
}
