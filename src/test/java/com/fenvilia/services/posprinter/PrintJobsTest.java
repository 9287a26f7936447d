/*
 * Checks that print calls on the service become exact byte sequences at the fixture's printer,
 * covering text with escape sequences, character sets and encodings, bar codes, bitmaps, stored
 * images, SVG, cutting and mark feed. Each test opens a PrinterFixture in try-with-resources, so
 * its service and printer close even when an assertion fails. Most tests call enabled() first,
 * since the last test shows every print call is refused until the device is enabled. Each call is
 * checked with received(...), which waits up to three seconds for the listed bytes, and refusals
 * go through assertRefused with the message the service must throw.
 */
package com.fenvilia.services.posprinter;

import static com.fenvilia.services.posprinter.POSPrinterServiceTest.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.fenvilia.BXLConst;
import com.fenvilia.config.editor.BXLConfigLoader;
import com.fenvilia.printer.POSCommand;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import jpos.POSPrinterConst;

/** The print jobs through the service, against the stand-in printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintJobsTest {
    /**
     * UnifiedPOS escape prefix; the tests append codes such as "bC", "N", "cA", "iC" and "7B" to
     * it inside print data.
     */
    static final String ESC = "\u001b|";
    /**
     * Exact messages handed to assertRefused with each refused call, so rewording a message in the
     * service makes these tests fail.
     */
    static final String NOT_SUPPORTED = "The specified method is not supported by the UnifiedPOS Service.";
    static final String NOT_ENABLED = "The device is not enabled.";
    static final String NO_TEXT = "Specified text is null or length is zero";
    static final int RECEIPT = POSPrinterConst.PTR_S_RECEIPT;
    /** Image calls: the station in the top byte, then brightness, compress and dither. */
    static final int IMAGE = RECEIPT << 24;
    /**
     * The two products the tests set against each other: POS cuts paper but refuses markFeed,
     * MOBILE mark-feeds but refuses cutPaper, and only MOBILE of the two accepts symbology 120.
     */
    static final String POS = BXLConfigLoader.PRODUCT_NAME_SRP_S300;
    static final String MOBILE = BXLConfigLoader.PRODUCT_NAME_SPP_R200III;

    /**
     * Gives each test a fresh directory that is deleted after it, so png() and the SVG test can
     * create their files by fixed names.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** A 16 x 8 image, its left half black. */
    static Bitmap halfBlack() {
        // A 16-pixel row packs into two bytes of one bit per pixel, so the black left half gives
        // 0xFF and the white right half 0x00, the pair the bitmap tests expect for each row.
        Bitmap bitmap = Bitmap.createBitmap(16, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 8; y++) {
            for (int x = 0; x < 8; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }

    String png() throws Exception {
        // newFile throws if the name already exists, so png() can be called only once per test.
        File file = folder.newFile("half.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            halfBlack().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** GS ( k store of a two-dimensional symbol cn with data. */
    static int[] stored(int cn, String data) {
        int[] bytes = new int[8 + data.length()];
        // The fourth value counts the cn, 80 and 48 bytes along with the data, and the fifth is
        // fixed at 0, so the helper fits data of at most 252 characters; for "pdf" the header is
        // 0x1D '(' 'k' 6 0 48 80 48 and the array holds 11 values.
        int[] head = {0x1D, '(', 'k', data.length() + 3, 0, cn, 80, 48};
        System.arraycopy(head, 0, bytes, 0, 8);
        for (int i = 0; i < data.length(); i++) {
            // Characters are stored as ints and received() casts each to a byte, so only
            // characters up to 0xFF keep their value.
            bytes[8 + i] = data.charAt(i);
        }
        return bytes;
    }

    @Test
    public void printNormalAndRawDataWithSequencesAndCharacterSets() throws Exception {
        try (PrinterFixture f = new PrinterFixture(POS).enabled()) {
            // Bold and the closing ESC|N each expand into several bytes around the text, and this
            // whole run is fixed, so any change in what the service sends for either shows up
            // here.
            f.service.printNormal(RECEIPT, ESC + "bCBold" + ESC + "N\n");
            assertTrue(f.received(0x1B, 'E', 1, 0x1D, '!', 0, 0x1B, 't', 0, 'B', 'o', 'l', 'd',
                    0x1B, 'E', 0, 0x1B, '-', 0, 0x1D, 'B', 0, 0x1B, 'a', 0, 0x1B, 'G', 0, 0x1B, 'M', 0,
                    0x1D, '!', 0, 0x1B, 't', 0, '\n'));
            // printRawData also expands the sequence, and é leaves as the single byte 0x82 under
            // the character set in force before any set call.
            f.service.printRawData(ESC + "cA\u00e9");
            assertTrue(f.received(0x1B, 'a', 1, 0x1D, '!', 0, 0x1B, 't', 0, 0x82));

            // After choosing 1252 the same é goes out as 0xE9, its value in that code page, and
            // the getter returns the set as it was given.
            f.service.setCharacterSet(1252);
            assertEquals(1252, f.service.getCharacterSet());
            f.service.printNormal(RECEIPT, "\u00e9!");
            assertTrue(f.received(0x1B, 't', 16, 0x1D, '!', 0, 0x1B, 't', 16, 0xE9, '!'));
            // Halfwidth katakana U+FF71 to U+FF73 come out as the single bytes 0xB1 to 0xB3.
            f.service.setCharacterSet(BXLConst.CS_KATAKANA);
            f.service.printNormal(RECEIPT, "\uFF71\uFF72\uFF73\n");
            assertTrue(f.received(0x1B, 't', 1, 0xB1, 0xB2, 0xB3));

            // With UTF-8 encoding é becomes its two UTF-8 bytes C3 A9, and the ASCII '?' stays one
            // byte.
            f.service.setCharacterEncoding(BXLConst.CE_UTF8);
            f.service.printNormal(RECEIPT, "\u00e9?");
            assertTrue(f.received(0x1D, '!', 0, 0xC3, 0xA9, '?'));

            // only a sequence that adds no bytes: an empty job, which must not keep its caller waiting
            Executors.newSingleThreadExecutor().submit(() -> {
                f.service.printNormal(RECEIPT, ESC + "iC");
                return null;
            }).get(5, TimeUnit.SECONDS);
        }
    }

    @Test
    public void unicodeModelPrintsInTheEncodingItReports() throws Exception {
        try (PrinterFixture f = new PrinterFixture(BXLConfigLoader.PRODUCT_NAME_SRP_Q300)) {
            // The encoding is set on the printer before enabling, so the service can only learn it
            // during enable, which sends 0x1D 'I' 0xFA; é then comes out as UTF-8 without any
            // encoding set on the service.
            f.printer.setEncoding(POSCommand.PRINTER_ID_ENCODING_TYPE_UTF8);
            f.enabled();
            assertTrue(f.received(0x1D, 'I', 0xFA));
            f.service.printNormal(RECEIPT, "\u00e9");
            assertTrue(f.received(0x1D, '!', 0, 0xC3, 0xA9));
        }
    }

    @Test
    public void printBarCodes() throws Exception {
        try (PrinterFixture f = new PrinterFixture(POS).enabled()) {
            // Height 50 and width 2 come out as the bytes after 'h' and 'w', and the 13 after 68
            // is the length of "4901234567894"; only its first three digits are listed.
            f.service.printBarCode(RECEIPT, "4901234567894", 104, 50, 2, -2, -13);
            assertTrue(f.received(0x1B, 'a', 1, 0x1D, 'h', 50, 0x1D, 'w', 2, 0x1D, 'H', 2, 0x1D, 'f', 0,
                    0x1D, 'k', 68, 13, '4', '9', '0'));
            // Three two-dimensional symbologies store their data the same way and differ only in
            // cn: 201 gives 48, 202 gives 49 and 204 gives 54.
            f.service.printBarCode(RECEIPT, "pdf", 201, 3, 3, -1, -11);
            assertTrue(f.received(stored(48, "pdf")));
            f.service.printBarCode(RECEIPT, "qr", 202, 0, 4, -1, -11);
            assertTrue(f.received(stored(49, "qr")));
            f.service.printBarCode(RECEIPT, "dm", 204, 0, 3, -1, -11);
            assertTrue(f.received(stored(54, "dm")));
        }
    }

    @Test
    public void mobileModelsAddGs1AndMaxiCodeAndUnknownSymbologiesAreRefused() throws Exception {
        try (PrinterFixture f = new PrinterFixture(MOBILE).enabled()) {
            // On the mobile model symbology 120 stores its whole data, parentheses and bar
            // included, with cn 56, and 203 stores with cn 50.
            f.service.printBarCode(RECEIPT, "(01)0123|cc", 120, 40, 2, -1, -11);
            assertTrue(f.received(stored(56, "(01)0123|cc")));
            f.service.printBarCode(RECEIPT, "maxi", 203, 0, 0, -1, -11);
            assertTrue(f.received(stored(50, "maxi")));
            // An unknown symbology number is refused as unsupported rather than sent.
            assertRefused(NOT_SUPPORTED, () -> f.service.printBarCode(RECEIPT, "1", 999, 40, 2, -1, -11));
        }
        try (PrinterFixture f = new PrinterFixture(POS).enabled()) {
            // The POS model refuses the same symbology 120 call that the mobile model accepted.
            assertRefused(NOT_SUPPORTED, () -> f.service.printBarCode(RECEIPT, "(01)0123|cc", 120, 40, 2, -1, -11));
        }
    }

    @Test
    public void printBitmapsNvImageAndSvg() throws Exception {
        try (PrinterFixture f = new PrinterFixture(POS).enabled()) {
            String png = png();
            // Alignment shows up in the byte after 0x1B 'a': -2 gives 1 here, -3 gives 2 and -1
            // gives 0 below; 2,0 and 8,0 are the width in bytes and the height in rows, then the
            // 0xFF,0 rows follow.
            f.service.printBitmap(IMAGE, png, 16, -2);
            assertTrue(f.received(0x1B, 'a', 1, 0x1D, 'v', '0', 0, 2, 0, 8, 0, 0xFF, 0, 0xFF, 0));

            // compress 1: run-length
            f.service.printBitmap(IMAGE | 0x0100, halfBlack(), 16, -3);
            // 0x0100 sets the compress field of the image parameter to 1, which switches to a
            // different command with its own header before the data.
            assertTrue(f.received(0x1B, 'a', 2, 0x1D, '8', 'L', 38, 0, 0, 0, 0x30, 0x52, 2, 0, 8, 0, 1, 0xFF, 1, 0));

            // Bitmap number 7 travels as the two ASCII digits '0' '7', both when stored and when
            // ESC|7B prints it.
            f.service.setBitmap(7, IMAGE, png, 16, -1);
            assertTrue(f.received(0x1D, '8', 'L', 27, 0, 0, 0, 0x30, 0x43, 0x30, '0', '7', 1, 16, 0, 8, 0, 0x31, 0xFF, 0));
            f.service.printNormal(RECEIPT, ESC + "7B");
            assertTrue(f.received(0x1D, '(', 'L', 6, 0, 0x30, 0x45, '0', '7', 1, 1));

            File svg = folder.newFile("half.svg");
            // The rectangle blackens the right half, the mirror of halfBlack(), so each row is
            // expected as 0,0xFF.
            Files.write(svg.toPath(), ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"16\" height=\"8\">"
                    + "<rect x=\"8\" width=\"8\" height=\"8\" fill=\"#000\"/></svg>").getBytes(StandardCharsets.UTF_8));
            f.service.printSvg(IMAGE, svg.getPath(), 16, -1, 0);
            assertTrue(f.received(0x1B, 'a', 0, 0x1D, 'v', '0', 0, 2, 0, 8, 0, 0, 0xFF, 0, 0xFF));
        }
    }

    @Test
    public void cutPaperOnPosAndMarkFeedOnMobile() throws Exception {
        try (PrinterFixture f = new PrinterFixture(POS).enabled()) {
            // The 8 after 'S' is the length of the eight characters "SRP-S300" that follow, sent
            // ahead of the cut bytes.
            f.service.cutPaper(100);
            assertTrue(f.received(0x1D, '(', 'S', 8, 0, 'S', 'R', 'P', '-', 'S', '3', '0', '0', 0x1D, 'V', 0));
        }
        try (PrinterFixture f = new PrinterFixture(MOBILE).enabled()) {
            // Dropping what enabling sent keeps an earlier 0x0C from satisfying the single-byte
            // check that follows.
            f.printer.clearReceived();
            f.service.markFeed(1);
            assertTrue(f.received(0x0C));
        }
    }

    @Test
    public void modelsRefuseWhatTheyLack() throws Exception {
        try (PrinterFixture f = new PrinterFixture(POS).enabled()) {
            // Each model refuses the calls it lacks with the unsupported message rather than
            // sending anything.
            assertRefused(NOT_SUPPORTED, () -> f.service.markFeed(1));
            assertRefused(NOT_SUPPORTED, () -> f.service.ejectPaper(1));
        }
        try (PrinterFixture f = new PrinterFixture(MOBILE).enabled()) {
            assertRefused(NOT_SUPPORTED, () -> f.service.cutPaper(100));
            assertRefused(NOT_SUPPORTED, () -> f.service.ejectPaper(1));
        }
    }

    @Test
    public void printCallsNeedEnabledDeviceAndText() throws Exception {
        try (PrinterFixture f = new PrinterFixture(POS)) {
            // Claimed but not enabled, so every call in the list must fail on the enabled check.
            f.service.claim(1000);
            POSPrinterServiceTest.Call[] calls = {
                () -> f.service.printNormal(RECEIPT, "a"),
                () -> f.service.setCharacterSet(437),
                () -> f.service.printBarCode(RECEIPT, "1", 201, 3, 3, -1, -11),
                () -> f.service.printBitmap(RECEIPT, "a.png", 16, -1),
                () -> f.service.printBitmap(RECEIPT, halfBlack(), 16, -1),
                () -> f.service.setBitmap(1, RECEIPT, "a.png", 16, -1),
                () -> f.service.printSvg(RECEIPT, "a.svg", 16, -1, 0),
                () -> f.service.cutPaper(100),
                () -> f.service.markFeed(1),
                () -> f.service.ejectPaper(1),
            };
            // The file names point at files that do not exist, so each refusal proves the enabled
            // check runs before any argument is read.
            for (POSPrinterServiceTest.Call call : calls) {
                assertRefused(NOT_ENABLED, call);
            }
            f.service.setDeviceEnabled(true);
            // Once enabled, empty and null text both get the same no-text refusal.
            assertRefused(NO_TEXT, () -> f.service.printNormal(RECEIPT, ""));
            assertRefused(NO_TEXT, () -> f.service.printNormal(RECEIPT, null));
        }
    }
}
