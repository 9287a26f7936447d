/*
 * Decrypts byte arrays with Triple DES in ECB mode without padding, using a fixed key held as a
 * hex string. decrypt gets the cipher, turns KEY into bytes with hexToBytes, builds a DESede key
 * through a key factory and initialises the cipher. It then zero-extends the input with padding to
 * whole 8-byte blocks before the final call. Each failure is logged through LogService and makes
 * decrypt return null.
 */
package com.fenvilia.printer.builder;

import com.bixolon.commonlib.log.LogService;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

public final class TripleDes {

    private static final String TAG = TripleDes.class.getSimpleName();
    private static final String KEY = "YOUR_DESEDE_KEY_HEX_PLACEHOLDER";

    /**
     * Convert the specified hex string to byte array.
     */
    private static byte[] hexToBytes(final String str) {
        // An odd-length string yields an empty array rather than an error, which DESedeKeySpec
        // then rejects, so decrypt returns null.
        if (str.length() % 2 != 0) return new byte[] {};

        byte[] b = new byte[str.length() / 2];

        for (int i = 0; i < str.length() / 2; i++) {
            // Each pair of characters becomes one byte, high nibble first, so "1f" gives (1 << 4)
            // + 15 = 31.
            b[i] = (byte) ((Character.digit(str.charAt(2 * i), 16) << 4) +
                            (Character.digit(str.charAt(2 * i + 1), 16)));
        }
        return b;
    }

    /**
     * Padding the input byte array to match the specified block size.
     */
    private static byte[] padding(byte[] input) {
        final int blocksize = 8; // DES encryption block size
        int remainder = input.length % blocksize;
        int padLength = 0;

        if (0 != remainder) {
            // For a 13-byte input, remainder is 5 and padLength is 3, giving a 16-byte array whose
            // last 3 bytes are zero from allocate.
            padLength = blocksize - remainder;
            ByteBuffer dst = ByteBuffer.allocate(input.length + padLength);
            dst.put(input);
            return  dst.array();
        } else {
            // Inputs already a multiple of 8, including empty ones, come back as the same array.
            return input;
        }
    }

    /**
     * Decrypt the specified input byte array.
     */
    public static byte[] decrypt(byte[] input) {
        byte[] result = null;
        Cipher cipher;

        try {
            // With NoPadding the result keeps the padded length, and any zero fill bytes stay in
            // the output.
            cipher = Cipher.getInstance("DESEDE/ECB/NoPadding");
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            LogService.LogE(2, TAG, e.toString());
            return result;
        }

        byte[] keyArray = hexToBytes(KEY);
        DESedeKeySpec keySpec = null;
        SecretKey key = null;

        try {
            keySpec = new DESedeKeySpec(keyArray);
        } catch (InvalidKeyException e) {
            LogService.LogE(2, TAG, e.toString());
            return  result;
        }

        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DESede");
            key = keyFactory.generateSecret(keySpec);
        } catch (InvalidKeySpecException | NoSuchAlgorithmException e) {
            LogService.LogE(2, TAG, e.toString());
            return result;
        }

        try {
            cipher.init(Cipher.DECRYPT_MODE, key);
        } catch (InvalidKeyException e) {
            LogService.LogE(2, TAG, e.toString());
            return result;
        }

        // Without this step, NoPadding makes doFinal throw IllegalBlockSizeException on a partial
        // block.
        input = padding(input);

        try {
            result = cipher.doFinal(input);
        } catch (IllegalBlockSizeException e) {
            LogService.LogE(2, TAG, e.toString());
        } catch (BadPaddingException e) {
            LogService.LogE(2, TAG, e.toString());
        }

        // Still null if doFinal threw.
        return result;
    }
}
