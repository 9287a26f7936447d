/*
 * Stand-in for the growable byte queue of the printer vendor's common library (not served by any
 * registry).
 */
package com.bixolon.commonlib.queue;

import java.io.ByteArrayOutputStream;

public class BXLQueue {
    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void pushBack(byte[] data) {
        bytes.write(data, 0, data.length);
    }

    public void pushBack(byte data) {
        bytes.write(data);
    }

    public byte getAt(int index) {
        return bytes.toByteArray()[index];
    }

    public int size() {
        return bytes.size();
    }

    public byte[] getBuffer() {
        return bytes.toByteArray();
    }

    public void clearQueue() {
        bytes.reset();
    }
}
