/*
 * Checks the printer service's page mode, customer display, PDF, presenter, lock and status calls
 * against the simulated printer, mostly by the exact bytes it received. Page mode is shown to hold
 * text, lines and boxes until PTR_PM_NORMAL sends the page, and to clear on cancel. Display and
 * image calls are checked on a model that accepts them and refused on one that does not. PDF,
 * presenter and lock calls are refused or return -1, and the status value is read as the simulated
 * printer's flags change.
 */
package com.fenvilia.services.posprinter;

import static com.fenvilia.services.posprinter.POSPrinterServiceTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import com.fenvilia.config.editor.BXLConfigLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jpos.POSPrinterConst;

/** Page mode, the customer display, PDF, presenter, lock and status. */
@RunWith(RobolectricTestRunner.class)
public class PageDisplayPdfTest {
    /**
     * The message JposException carries when a call is unsupported, shared by several tests.
     */
    private static final String UNSUPPORTED = "The specified method is not supported by the UnifiedPOS Service.";
    /**
     * These are compile-time int constants, so they fit in byte[] initialisers without casts.
     */
    private static final int ESC = 0x1B, GS = 0x1D, FS = 0x1C;

    @Test
    public void pageModeHoldsTheJobsUntilThePageIsPrinted() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SPP_R200III).enabled()) {
            // Outside page mode, printLine is refused on this model.
            assertRefused(UNSUPPORTED, () -> f.service.printLine(0, 0, 100, 0, 2));

            f.service.pageModePrint(POSPrinterConst.PTR_PM_PAGE_MODE);
            // The area is x,y,width,height. It goes out in the ESC W bytes below low byte first:
            // 384 = 0x0180 becomes 0x80, 1, and 200 becomes 200, 0.
            f.service.setPageModePrintArea("0,0,384,200");
            f.service.setPageModePrintDirection(POSPrinterConst.PTR_PD_LEFT_TO_RIGHT);
            // 16 and 32 are sent the same way, as ESC $ 16 0 and GS $ 32 0.
            f.service.setPageModeHorizontalPosition(16);
            f.service.setPageModeVerticalPosition(32);
            f.service.printNormal(POSPrinterConst.PTR_S_RECEIPT, "AB");
            f.service.printLine(0, 0, 100, 0, 2);
            f.service.printBox(0, 10, 100, 50, 1);
            // ESC L must not reach the printer yet: nothing is sent while the page is being built.
            assertFalse(f.printer.waitFor(new byte[] {ESC, 'L'}, 300));

            // Leaving page mode sends the whole page in one stream, from ESC L through the text,
            // line and box to a final 0x0C.
            f.service.pageModePrint(POSPrinterConst.PTR_PM_NORMAL);
            // The line and box values go high byte first, unlike the print area: printLine's 100
            // is 0,100 and printBox's 10, 100 and 50 are 0,10 0,100 0,50. The byte after FS D is 0
            // for the line and 1 for the box.
            assertTrue(f.received(ESC, 'L', ESC, 'W', 0, 0, 0, 0, 0x80, 1, 200, 0, ESC, 'T', 0,
                    ESC, '$', 16, 0, GS, '$', 32, 0, GS, '!', 0, ESC, 't', 0, 'A', 'B',
                    FS, 'D', 0, 0, 0, 0, 0, 100, 0, 0, 0, 2,
                    FS, 'D', 1, 0, 0, 10, 0, 100, 0, 50, 0, 1, 0x0C));
        }
    }

    @Test
    public void pageModeCancelsClearsAndRefusesBadValues() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            // PTR_PM_PRINT_SAVE is refused on this model as an invalid parameter.
            assertRefused("Invalid parameter", () -> f.service.pageModePrint(POSPrinterConst.PTR_PM_PRINT_SAVE));
            f.service.pageModePrint(POSPrinterConst.PTR_PM_PAGE_MODE);
            // An area with three numbers instead of four is refused.
            assertRefused("Invalid parameter", () -> f.service.setPageModePrintArea("0,0,512"));
            // printBox stays unsupported on the SRP-S300 even in page mode, while printNormal is
            // accepted.
            assertRefused(UNSUPPORTED, () -> f.service.printBox(0, 0, 10, 10, 1));
            f.service.printNormal(POSPrinterConst.PTR_S_RECEIPT, "X");
            f.service.clearPrintArea();
            f.service.pageModePrint(POSPrinterConst.PTR_PM_CANCEL);
            // The expected bytes show the page start and text followed by two 0x18 bytes, after
            // clearPrintArea and the cancel.
            assertTrue(f.received(ESC, 'L', GS, '!', 0, ESC, 't', 0, 'X', 0x18, 0x18));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void customerDisplayShowsTextAndImages() throws Exception {
        // An all-black 16x8 bitmap; its stored data is expected to start with 0xFF bytes.
        Bitmap black = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        // The same image, written as a PNG to the cache directory for storeImageFile.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "logo.png");
        try (OutputStream out = new FileOutputStream(file)) {
            black.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_Q300).enabled()) {
            f.service.displayString("Hi");
            f.service.displayStringAtLine('2', "Total");
            f.service.clearScreen();
            f.service.storeImage(black, 16, 8, 1);
            f.service.storeImageFile(file.getPath(), 16, 8, 2);
            f.service.displayImage(1, 3, 4);
            f.service.clearImage(false, 2);
            f.service.clearImage(true, 0);

            // Most display commands are expected between an ESC = 32 sequence before them and an
            // ESC = 48 after.
            assertTrue(f.received(ESC, '=', 32, ESC, '@', 0x0C, 'H', 'i', ESC, '=', 48));
            assertTrue(f.received(ESC, '@', 0x0C, ESC, 'Q', '2', 'T', 'o', 't', 'a', 'l', 0x0D, ESC, '=', 48));
            assertTrue(f.received(ESC, '=', 32, ESC, '@', 0x0C, ESC, '=', 48));
            assertTrue(f.received(ESC, '=', 32, ESC, 'I', 'S', 1, 16, 0, 8, 0, 0xFF, 0xFF));
            assertTrue(f.received(ESC, 'I', 'S', 2, 16, 0, 8, 0, 0xFF, 0xFF));
            assertTrue(f.received(ESC, '=', 32, ESC, 'I', 'D', 1, 3, 0, 4, 0, ESC, '=', 48));
            // clearImage(false, 2) sends the image number 2, while clearImage(true, 0) is expected
            // as ESC I A with no number after it.
            assertTrue(f.received(ESC, '=', 32, ESC, 'I', 'C', 2, ESC, '=', 48, ESC, '=', 32, ESC, 'I', 'A'));
        }
    }

    @Test
    public void customerDisplayRefusesBadValuesAndOtherModels() throws Exception {
        Bitmap image = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            // The line is passed as a character, like '2' above; the value 1 is refused.
            assertRefused("Invalid parameter", () -> f.service.displayStringAtLine(1, "x"));
            // A width of 161 is refused as an invalid parameter even on this model, before the
            // model check that refuses the valid image below with a different message.
            assertRefused("Invalid parameter", () -> f.service.storeImage(image, 161, 8, 1));
            assertRefused(UNSUPPORTED, () -> f.service.displayString("x"));
            assertRefused("An invalid parameter value was used.", () -> f.service.storeImage(image, 16, 8, 1));
        }
    }

    @Test
    public void pdfStaysRefusedWithoutTheLicence() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            // Null, a short key and a 16-character key all return -1.
            assertEquals(-1L, f.service.setPDFLicenseKey(null));
            assertEquals(-1L, f.service.setPDFLicenseKey("PDF_short"));
            assertEquals(-1L, f.service.setPDFLicenseKey("PDF_0123456789AB"));
            byte[] key = "PDF_0123456789AB".getBytes();
            // Over the three calls, the request ending in 3 is sent exactly once. The key is sent
            // once with length 17 (the 16 key bytes plus the 2 before them), the request ending in
            // 1 follows, and the one ending in 4 never goes out.
            assertEquals(1, count(f.printer.received(), new byte[] {GS, '(', 'P', 1, 0, 3}));
            assertTrue(f.received(GS, '(', 'P', 17, 0, 2, key[0], key[1], key[2], key[3]));
            assertTrue(f.received(GS, '(', 'P', 1, 0, 1));
            assertEquals(0, count(f.printer.received(), new byte[] {GS, '(', 'P', 2, 0, 4}));

            Uri pdf = Uri.fromFile(new File("none.pdf"));
            // The file does not exist and no licence was accepted; page counting returns -1 and
            // both printPDFFile forms are refused.
            assertEquals(-1, f.service.getCountPDFPages(pdf));
            assertRefused(UNSUPPORTED, () -> f.service.printPDFFile(POSPrinterConst.PTR_S_RECEIPT, pdf, 0, 0, 1));
            assertRefused(UNSUPPORTED, () -> f.service.printPDFFile(POSPrinterConst.PTR_S_RECEIPT, pdf, 0, 0, 1, 2));
        }
    }

    @Test
    public void presenterLockAndPrinterStatus() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_S300).enabled()) {
            // getPresenterStatus returns -1 here, and lock and unlock are unsupported.
            assertEquals(-1, f.service.getPresenterStatus());
            assertRefused(UNSUPPORTED, () -> f.service.setPrinterLock());
            assertRefused(UNSUPPORTED, () -> f.service.setPrinterUnlock());

            f.printer.setDrawerOpen(true);
            f.printer.setCoverOpen(true);
            f.awaitStatus(POSPrinterConst.PTR_SUE_COVER_OPEN);
            // 0x11 is the drawer bit 0x10, also waited on in the cash drawer test, plus 0x01 for
            // the open cover.
            assertEquals(0x11, f.service.getPrinterStatus());
            f.printer.setPaperNearEnd(true);
            f.printer.setPaperEnd(true);
            f.printer.setOffline(true);
            f.awaitStatus(53); // the code's own value for offline; the statuses are read in order
            // Near end, paper end and offline add 0x26 to the earlier 0x11, giving 0x37.
            assertEquals(0x37, f.service.getPrinterStatus());
        }
    }

    /**
     * Counts overlapping matches as well, since i moves on by one after each match; continue outer
     * drops a partial match at the first byte that differs.
     */
    private static int count(byte[] data, byte[] pattern) {
        int n = 0;
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            n++;
        }
        return n;
    }
}
