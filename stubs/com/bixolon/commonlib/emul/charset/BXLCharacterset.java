/*
 * Stand-in for the text encoder of the printer vendor's common library (not served by any
 * registry). It encodes text with the Java charset of a printer code page; characters the charset
 * cannot map become a given replacement byte.
 */
package com.bixolon.commonlib.emul.charset;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

public final class BXLCharacterset {
    private BXLCharacterset() {
    }

    /**
     * The first len chars of text encoded for codePage, with replacement for every character the
     * code page cannot hold; null for null text.
     */
    public static byte[] GetEncodingText(String text, int len, int codePage, byte replacement) {
        if (text == null) {
            return null;
        }
        String part = text.substring(0, Math.max(0, Math.min(len, text.length())));
        CharsetEncoder encoder = charsetFor(codePage).newEncoder()
                .onMalformedInput(CodingErrorAction.REPLACE)
                .onUnmappableCharacter(CodingErrorAction.REPLACE);
        try {
            encoder.replaceWith(new byte[] {replacement});
        } catch (IllegalArgumentException notLegal) {
            return encodeEach(part, charsetFor(codePage).newEncoder(), replacement);
        }
        try {
            ByteBuffer bytes = encoder.encode(CharBuffer.wrap(part));
            byte[] out = new byte[bytes.remaining()];
            bytes.get(out);
            return out;
        } catch (CharacterCodingException e) {
            return encodeEach(part, charsetFor(codePage).newEncoder(), replacement);
        }
    }

    /** Encodes code point by code point, writing the replacement for those that cannot be. */
    private static byte[] encodeEach(String text, CharsetEncoder encoder, byte replacement) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < text.length(); ) {
            int cp = text.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += ch.length();
            try {
                // The encoder reports unmappable and malformed input (a lone surrogate).
                ByteBuffer bytes = encoder.reset().encode(CharBuffer.wrap(ch));
                out.write(bytes.array(), bytes.arrayOffset() + bytes.position(), bytes.remaining());
            } catch (CharacterCodingException e) {
                out.write(replacement);
            }
        }
        return out.toByteArray();
    }

    private static Charset charsetFor(int codePage) {
        String name;
        switch (codePage) {
            case 437: case 775: case 850: case 852: case 855: case 857: case 860: case 862:
            case 863: case 864: case 865: case 866:
                name = "IBM" + codePage;
                break;
            case 737:
                name = "x-IBM737";
                break;
            case 858:
                name = "IBM00858";
                break;
            case 1:
                name = "JIS_X0201";
                break;
            case 928:
                name = "ISO-8859-7";
                break;
            case 1250: case 1251: case 1252: case 1253: case 1254: case 1255: case 1256:
            case 1257: case 1258:
                name = "windows-" + codePage;
                break;
            case 65001:
                return StandardCharsets.UTF_8;
            case 997:
                return StandardCharsets.UTF_16BE;
            case 932: case 8374:
                name = "Shift_JIS";
                break;
            case 936: case 2312:
                name = "GBK";
                break;
            case 949: case 5601:
                name = "EUC-KR";
                break;
            case 950: case 6605:
                name = "Big5";
                break;
            default:
                return StandardCharsets.ISO_8859_1;
        }
        try {
            return Charset.forName(name);
        } catch (RuntimeException unsupported) {
            // A platform without this charset gets Latin-1 rather than an exception.
            return StandardCharsets.ISO_8859_1;
        }
    }
}
