/*
 * Stand-in for the byte and string helpers of the printer vendor's common library (not served by
 * any registry): comparing, copying and searching byte arrays, and parsing numbers.
 */
package com.bixolon.commonlib.common;

public final class BXLHelper {
    private BXLHelper() {
    }

    /** True when the first len bytes of data equal the first len bytes of pattern. */
    public static boolean Compare(byte[] data, byte[] pattern, int len) {
        return Compare(data, data == null ? 0 : data.length, 0, pattern, len);
    }

    /** True when data[offset .. offset + len) (within dataLen) equals the first len bytes of pattern. */
    public static boolean Compare(byte[] data, int dataLen, int offset, byte[] pattern, int len) {
        if (data == null || pattern == null || offset < 0 || len > pattern.length
                || offset + len > Math.min(dataLen, data.length)) {
            return false;
        }
        for (int i = 0; i < len; i++) {
            if (data[offset + i] != pattern[i]) {
                return false;
            }
        }
        return true;
    }

    /** The first len bytes of data. */
    public static byte[] Copy(byte[] data, int len) {
        return Copy(data, data.length, 0, len);
    }

    /** len bytes of data from offset, no further than dataLen. */
    public static byte[] Copy(byte[] data, int dataLen, int offset, int len) {
        int n = Math.max(0, Math.min(len, Math.min(dataLen, data.length) - offset));
        byte[] out = new byte[n];
        System.arraycopy(data, offset, out, 0, n);
        return out;
    }

    /** Index of the first value at or after offset (within dataLen), or -1. */
    public static long Find(byte[] data, int dataLen, int offset, byte value) {
        for (int i = Math.max(0, offset); i < Math.min(dataLen, data.length); i++) {
            if (data[i] == value) {
                return i;
            }
        }
        return -1;
    }

    /** Index of the first occurrence of part in text at or after offset, or -1. */
    public static long Find(String text, int offset, String part) {
        return text.indexOf(part, offset);
    }

    /** The decimal number in text; throws NumberFormatException when there is none. */
    public static int ToInt(String text) {
        return Integer.parseInt(text.trim());
    }
}
