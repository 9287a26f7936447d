/*
 * Stand-in for the response parser of the printer vendor's common library (not served by any
 * registry). It splits a chunk read from the printer into events: with automatic status back on,
 * the 4-byte ESC/POS status frames at the head of the chunk become one type-0 event each, and the
 * rest of the chunk becomes a single type-1 event. A frame split across two chunks is not joined.
 */
package com.bixolon.commonlib.parser;

import com.bixolon.commonlib.listener.PortReadEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BXLParser {
    /** Mode 1 is ESC/POS; only that mode knows status frames, others pass data on whole. */
    private static final int MODE_ESC_POS = 1;
    private static final int FRAME_SIZE = 4;

    private final int mode;
    private volatile boolean asbMode;

    public BXLParser(int mode) {
        this.mode = mode;
    }

    public void SetAsbMode(boolean asbMode) {
        this.asbMode = asbMode;
    }

    public List<PortReadEvent> Split(byte[] chunk) {
        List<PortReadEvent> events = new ArrayList<>();
        if (chunk == null || chunk.length == 0) {
            return events;
        }
        int pos = 0;
        if (asbMode && mode == MODE_ESC_POS) {
            while (chunk.length - pos >= FRAME_SIZE && isStatusFrame(chunk, pos)) {
                events.add(new PortReadEvent(0, Arrays.copyOfRange(chunk, pos, pos + FRAME_SIZE)));
                pos += FRAME_SIZE;
            }
        }
        if (pos < chunk.length) {
            events.add(new PortReadEvent(1, Arrays.copyOfRange(chunk, pos, chunk.length)));
        }
        return events;
    }

    private static boolean isStatusFrame(byte[] b, int at) {
        if ((b[at] & 0x93) != 0x10) {
            return false;
        }
        for (int i = 1; i < FRAME_SIZE; i++) {
            if ((b[at + i] & 0x90) != 0) {
                return false;
            }
        }
        return true;
    }
}
