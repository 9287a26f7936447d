/*
 * Stand-in for the customer display command builder of the printer vendor's common library (not
 * served by any registry). Each Add... method appends the display command bytes to the buffer and
 * returns how many bytes it added. Each thread gets its own instance.
 *
 * Forms: ESC = n select device, ESC @ initialize, FF clear screen,
 * ESC Q line <UTF-8 text> CR write a line, ESC I 'D' pos xL xH yL yH show a stored image,
 * ESC I 'C' pos clear one stored image, ESC I 'A' clear all stored images.
 */
package com.bixolon.commonlib.emul;

import java.nio.charset.StandardCharsets;

public final class DisplayEmul extends CommandBuffer {
    private static final int ESC = 0x1B;

    private static final ThreadLocal<DisplayEmul> INSTANCE =
            ThreadLocal.withInitial(DisplayEmul::new);

    private DisplayEmul() {
    }

    public static DisplayEmul getInstance() {
        return INSTANCE.get();
    }

    public long AddESCEqual_SelectDevice(byte n) {
        return add(ESC, '=', n);
    }

    public long AddESCAt_Initialize() {
        return add(ESC, '@');
    }

    public long AddFF_ClearScreen() {
        return add(0x0C);
    }

    /** ESC Q line, the first len chars of data in UTF-8, CR. */
    public long AddESCQ_WriteCharacters(int line, String data, int len) {
        if (data == null || line < 0 || line > 0xFF) {
            return 0;
        }
        byte[] text = data.substring(0, Math.max(0, Math.min(len, data.length())))
                .getBytes(StandardCharsets.UTF_8);
        long n = add(ESC, 'Q', line);
        write(text);
        return n + text.length + add(0x0D);
    }

    public long AddESCI_ImageDisplay(int pos, int x, int y) {
        if (pos < 0 || pos > 0xFF || x < 0 || x > 0xFFFF || y < 0 || y > 0xFFFF) {
            return 0;
        }
        return add(ESC, 'I', 'D', pos, x, x >> 8, y, y >> 8);
    }

    public long AddESCI_ImageClear(int pos) {
        return pos < 0 || pos > 0xFF ? 0 : add(ESC, 'I', 'C', pos);
    }

    public long AddESCI_ImageClearAll() {
        return add(ESC, 'I', 'A');
    }
}
