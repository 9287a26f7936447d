/*
 * Part of the stand-in for the printer vendor's common library (not served by any registry): the
 * byte buffer its command builders share. BufferClear empties it, Buffer copies it, PopAll copies
 * and empties it.
 */
package com.bixolon.commonlib.emul;

import java.io.ByteArrayOutputStream;

public abstract class CommandBuffer {
    protected final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

    public void BufferClear() {
        buffer.reset();
    }

    public byte[] Buffer() {
        return buffer.toByteArray();
    }

    public int BufferSize() {
        return buffer.size();
    }

    public byte[] PopAll() {
        byte[] data = buffer.toByteArray();
        buffer.reset();
        return data;
    }

    public long PushBack(byte[] data, int len) {
        if (data == null || len <= 0) {
            return 0;
        }
        int n = Math.min(len, data.length);
        buffer.write(data, 0, n);
        return n;
    }

    /** Appends the low byte of each value; returns how many bytes were added. */
    protected long add(int... bytes) {
        for (int b : bytes) {
            buffer.write(b & 0xFF);
        }
        return bytes.length;
    }

    protected void write(byte[] data) {
        buffer.write(data, 0, data.length);
    }
}
