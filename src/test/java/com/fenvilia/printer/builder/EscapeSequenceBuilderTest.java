package com.fenvilia.printer.builder;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class EscapeSequenceBuilderTest {
    private static final String E = "\u001b|";
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;

    private static void row(String input, int... expected) {
        byte[] bytes = new byte[expected.length];
        for (int i = 0; i < expected.length; i++) {
            bytes[i] = (byte) expected[i];
        }
        assertArrayEquals(input.replace("\u001b", "ESC"), bytes, new EscapeSequenceBuilder().build(input, 437));
    }

    @Test
    public void sequencesBecomePrinterCommands() {
        // cut: only 100 percent is a full cut (0), else partial (1); feed and cut the same with 'A' and 'B'
        row(E + "100P", GS, 'V', 0);
        row(E + "50P", GS, 'V', 1);
        row(E + "100fP", GS, 'V', 'A', 0);
        row(E + "50fP", GS, 'V', 'B', 0);
        // NV bitmap, line feeds
        row(E + "5B", GS, '(', 'L', 6, 0, 0x30, 0x45, '0', '5', 1, 1);
        row(E + "3lF", 0x0A, 0x0A, 0x0A);
        // on and off
        row(E + "bC" + E + "!bC", ESC, 'E', 1, ESC, 'E', 0);
        row(E + "uC" + E + "!uC", ESC, '-', 2, ESC, '-', 0);
        row(E + "rvC" + E + "!rvC", GS, 'B', 1, GS, 'B', 0);
        row(E + "stC" + E + "!stC", ESC, 'G', 1, ESC, 'G', 0);
        // sizes hold for the text that follows; scaling is sent with the text
        row(E + "2Cx", GS, '!', 0x10, GS, '!', 0x10, ESC, 't', 0, 'x');
        row(E + "3Cx", GS, '!', 0x01, GS, '!', 0x01, ESC, 't', 0, 'x');
        row(E + "4C" + E + "1Cx", GS, '!', 0x11, GS, '!', 0x00, GS, '!', 0x00, ESC, 't', 0, 'x');
        row(E + "3hC" + E + "2vCx", GS, '!', 0x21, ESC, 't', 0, 'x');
        // alignment, fonts
        row(E + "cA" + E + "rA" + E + "lA", ESC, 'a', 1, ESC, 'a', 2, ESC, 'a', 0);
        row(E + "aM" + E + "bM" + E + "cM" + E + "dM", ESC, 'M', 0, ESC, 'M', 1, ESC, 'M', 2, ESC, 'M', 3);
        // normal: every attribute off, and the size for the text that follows
        row(E + "N", ESC, 'E', 0, ESC, '-', 0, GS, 'B', 0, ESC, 'a', 0, ESC, 'G', 0, ESC, 'M', 0);
        row(E + "2hC" + E + "Nx", ESC, 'E', 0, ESC, '-', 0, GS, 'B', 0, ESC, 'a', 0, ESC, 'G', 0, ESC, 'M', 0,
                GS, '!', 0, ESC, 't', 0, 'x');
        // text in the code page; a known sequence the printer lacks adds nothing; an unknown one is text
        row("a\u00e9", GS, '!', 0, ESC, 't', 0, 'a', 0x82);
        row(E + "iCa", GS, '!', 0, ESC, 't', 0, 'a');
        row(E + "zz", GS, '!', 0, ESC, 't', 0, ESC, '|', 'z', 'z');
    }
}
