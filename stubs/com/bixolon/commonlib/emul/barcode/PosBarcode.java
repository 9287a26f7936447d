/*
 * Stand-in for the barcode command builder of the printer vendor's common library (not served by
 * any registry). Each Add... method appends ESC/POS barcode commands to the buffer and returns
 * true, or returns false and adds nothing when the data cannot be encoded by that symbology or a
 * size is out of range. Each thread gets its own instance.
 *
 * 1D (GS k format B), with m in the printer's own order, which follows the UnifiedPOS symbology
 * numbers 101 to 110: 65 UPC-A, 66 UPC-E, 67 EAN8, 68 EAN13, 69 TF (2 of 5), 70 ITF, 71 CODABAR,
 * 72 CODE39, 73 CODE93, 75 CODE128.
 * 2D (GS ( k cn fn ...): 48 PDF417, 49 QR Code, 50 MaxiCode, 54 DataMatrix, as in ESC/POS. Two
 * forms are this stand-in's own, shaped like the others:
 *   cn 55 (0x37) DataMatrix for mobile printers: fn 67 module size (1..16), 80 store, 81 print.
 *   cn 56 (0x38) GS1-128 composite CC-A/CC-B for mobile printers: fn 72 ('H') linear height
 *   (1..255), 80 store, 81 print.
 * 2D data is sent as UTF-8.
 */
package com.bixolon.commonlib.emul.barcode;

import com.bixolon.commonlib.emul.CommandBuffer;

import java.nio.charset.StandardCharsets;

public final class PosBarcode extends CommandBuffer {
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;

    private static final ThreadLocal<PosBarcode> INSTANCE =
            ThreadLocal.withInitial(PosBarcode::new);

    private PosBarcode() {
    }

    public static PosBarcode getInstance() {
        return INSTANCE.get();
    }

    /** ESC a n: 0 / 48 left, 1 / 49 center, 2 / 50 right. */
    public boolean AddBarAlignment(byte n) {
        if ((n < 0 || n > 2) && (n < 48 || n > 50)) {
            return false;
        }
        add(ESC, 'a', n);
        return true;
    }

    public boolean Add1DBarcode(int m, String data, int width, int height, int hriPosition,
            int hriFont) {
        if (data == null || height < 1 || height > 255 || width < 2 || width > 6
                || hriPosition < 0 || hriPosition > 3 || hriFont < 0 || hriFont > 1) {
            return false;
        }
        String text = oneDimensional(m, data);
        if (text == null || text.isEmpty() || text.length() > 255) {
            return false;
        }
        add(GS, 'h', height, GS, 'w', width, GS, 'H', hriPosition, GS, 'f', hriFont);
        add(GS, 'k', m, text.length());
        write(text.getBytes(StandardCharsets.ISO_8859_1));
        return true;
    }

    public boolean AddPDF417(String data, int columns, int rows, int moduleWidth, int rowHeight,
            int errorLevel) {
        if (columns < 0 || columns > 30 || rows != 0 && (rows < 3 || rows > 90)
                || errorLevel < 48 || errorLevel > 56) {
            return false;
        }
        // the printer's range for both is 2..8; larger barcode sizes take the largest
        moduleWidth = Math.max(2, Math.min(8, moduleWidth));
        rowHeight = Math.max(2, Math.min(8, rowHeight));
        byte[] bytes = bytesOf(data, 0xFFFF - 3);
        if (bytes == null) {
            return false;
        }
        function(48, 65, columns);
        function(48, 66, rows);
        function(48, 67, moduleWidth);
        function(48, 68, rowHeight);
        function(48, 69, 48, errorLevel);
        function(48, 70, 0);
        storeAndPrint(48, bytes);
        return true;
    }

    /** model 49 (model 1), 50 (model 2) or 51 (micro); errorLevel 48..51 (L, M, Q, H). */
    public boolean AddQRCode(String data, int model, int moduleSize, int errorLevel) {
        if (model < 49 || model > 51 || moduleSize < 1 || moduleSize > 16
                || errorLevel < 48 || errorLevel > 51) {
            return false;
        }
        byte[] bytes = bytesOf(data, 7089);
        if (bytes == null) {
            return false;
        }
        function(49, 65, model, 0);
        function(49, 67, moduleSize);
        function(49, 69, errorLevel);
        storeAndPrint(49, bytes);
        return true;
    }

    /** mode 50..54. */
    public boolean AddMaxiCode(String data, int mode) {
        if (mode < 50 || mode > 54) {
            return false;
        }
        byte[] bytes = bytesOf(data, 138);
        if (bytes == null) {
            return false;
        }
        function(50, 65, mode);
        storeAndPrint(50, bytes);
        return true;
    }

    public boolean AddDataMatrixPOS(String data, int moduleSize) {
        return dataMatrix(54, 2, data, moduleSize);
    }

    public boolean AddDataMatrixMobile(String data, int moduleSize) {
        return dataMatrix(55, 1, data, moduleSize);
    }

    /** Stand-in form: GS ( k cn 56; data is the linear part, '|', the composite part. */
    public boolean AddGS1EAN128CCABMobile(String data, int height) {
        if (height < 1 || height > 255 || data == null || !printable(data, 0, data.length())) {
            return false;
        }
        byte[] bytes = bytesOf(data, 0xFFFF - 3);
        if (bytes == null) {
            return false;
        }
        function(56, 72, height);
        storeAndPrint(56, bytes);
        return true;
    }

    private boolean dataMatrix(int cn, int minSize, String data, int moduleSize) {
        if (moduleSize < minSize || moduleSize > 16) {
            return false;
        }
        byte[] bytes = bytesOf(data, 3116);
        if (bytes == null) {
            return false;
        }
        function(cn, 67, moduleSize);
        storeAndPrint(cn, bytes);
        return true;
    }

    /** The data as sent for symbology m, or null when m cannot encode it. */
    private static String oneDimensional(int m, String d) {
        int n = d.length();
        switch (m) {
            case 65:
                return digits(d) && (n == 11 || n == 12) ? d : null;
            case 66:
                return digits(d) && (n == 6 || (n == 7 || n == 8 || n == 11 || n == 12)
                        && d.charAt(0) == '0') ? d : null;
            case 67:
                return digits(d) && (n == 7 || n == 8) ? d : null;
            case 68:
                return digits(d) && (n == 12 || n == 13) ? d : null;
            case 69:
                return digits(d) ? d : null;
            case 70:
                return digits(d) && n >= 2 && n % 2 == 0 ? d : null;
            case 71:
                return n >= 2 && only(d.substring(0, 1) + d.substring(n - 1), "ABCDabcd")
                        && only(d.substring(1, n - 1), "0123456789-$:/.+") ? d : null;
            case 72:
                return only(d, "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ -.$/+%*") ? d : null;
            case 73:
                return d.chars().allMatch(c -> c < 0x80) ? d : null;
            case 75:
                return code128(d);
            default:
                return null;
        }
    }

    /**
     * Data already starting with a code set ("{A", "{B", "{C") is sent as it is, once its '{'
     * escapes are checked; other text gets "{B" and its own '{' doubled.
     */
    private static String code128(String d) {
        if (!printable(d, 0, d.length())) {
            return null;
        }
        if (!(d.startsWith("{A") || d.startsWith("{B") || d.startsWith("{C"))) {
            return "{B" + d.replace("{", "{{");
        }
        for (int i = 0; i < d.length(); i++) {
            if (d.charAt(i) == '{') {
                if (i + 1 >= d.length() || "ABCS1234{".indexOf(d.charAt(i + 1)) < 0) {
                    return null;
                }
                i++;
            }
        }
        return d.length() > 2 ? d : null;
    }

    private static boolean digits(String d) {
        return !d.isEmpty() && d.chars().allMatch(c -> c >= '0' && c <= '9');
    }

    private static boolean only(String d, String allowed) {
        return d.chars().allMatch(c -> allowed.indexOf(c) >= 0);
    }

    private static boolean printable(String d, int from, int to) {
        return to > from && d.substring(from, to).chars().allMatch(c -> c >= 0x20 && c <= 0x7E);
    }

    /** UTF-8 bytes of data, or null when empty or longer than max bytes. */
    private static byte[] bytesOf(String data, int max) {
        if (data == null || data.isEmpty()) {
            return null;
        }
        byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
        return bytes.length <= max ? bytes : null;
    }

    /** GS ( k pL pH cn fn params. */
    private void function(int cn, int fn, int... params) {
        int p = params.length + 2;
        add(GS, '(', 'k', p, p >> 8, cn, fn);
        add(params);
    }

    /** Store (fn 80, m 48) the data, then print (fn 81, m 48) the symbol. */
    private void storeAndPrint(int cn, byte[] data) {
        int p = data.length + 3;
        add(GS, '(', 'k', p, p >> 8, cn, 80, 48);
        write(data);
        function(cn, 81, 48);
    }
}
