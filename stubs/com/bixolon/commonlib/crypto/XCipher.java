/*
 * Stand-in for the cipher helper of the printer vendor's common library (not served by any
 * registry). "TripleDes" is DESede in ECB mode without padding, done with javax.crypto; the key is
 * given as hex (16 or 24 bytes). Input is padded with zeros to a multiple of 8 bytes; an empty
 * input gives an empty result, and a failure gives null.
 */
package com.bixolon.commonlib.crypto;

import com.bixolon.commonlib.log.LogService;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class XCipher {
    private static final String TAG = "XCipher";
    private static final int BLOCK = 8;

    private String algorithm;
    private String transformation;
    private SecretKeySpec key;

    public boolean MakeCipherObject(String name) {
        if ("TripleDes".equalsIgnoreCase(name)) {
            algorithm = "DESede";
            transformation = "DESede/ECB/NoPadding";
            return true;
        }
        LogService.LogE(1, TAG, "unknown cipher " + name);
        algorithm = null;
        transformation = null;
        return false;
    }

    public boolean SetKeyHexStr(String hex) {
        key = null;
        if (algorithm == null || hex == null || hex.length() % 2 != 0) {
            return false;
        }
        byte[] raw = new byte[hex.length() / 2];
        for (int i = 0; i < raw.length; i++) {
            int hi = Character.digit(hex.charAt(2 * i), 16);
            int lo = Character.digit(hex.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                return false;
            }
            raw[i] = (byte) (hi << 4 | lo);
        }
        if (raw.length == 16) {
            // Two-key form: the third key is the first one again.
            raw = Arrays.copyOf(raw, 24);
            System.arraycopy(raw, 0, raw, 16, 8);
        }
        if (raw.length != 24) {
            return false;
        }
        key = new SecretKeySpec(raw, algorithm);
        return true;
    }

    public byte[] DecryptData(byte[] data, int len) {
        if (key == null || data == null || len < 0 || len > data.length) {
            return null;
        }
        if (len == 0) {
            return new byte[0];
        }
        byte[] input = new byte[(len + BLOCK - 1) / BLOCK * BLOCK];
        System.arraycopy(data, 0, input, 0, len);
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(input);
        } catch (GeneralSecurityException e) {
            LogService.LogE(1, TAG, "decrypt failed: " + e);
            return null;
        }
    }
}
