/*
 * Stand-in for the ESC/POS command builder of the printer vendor's common library (not served by
 * any registry). Each Add... method appends the command bytes to the buffer and returns how many
 * bytes it added (0, adding nothing, when an argument is out of range). Each thread gets its own
 * instance, so builders running on several threads at once never mix their bytes.
 *
 * Where ESC/POS has no such command, this stand-in uses its own forms:
 *   security code     GS ( S pL pH <ASCII name>           (pL pH = length of the name)
 *   PDF function      GS ( P pL pH fn [data]              (pL pH = 1 + data length)
 *   printer lock      GS 5 A U (unlock), GS 5 A L (lock), GS 5 A S (ask the lock state)
 *   line / box        FS D 00|01 x1L x1H y1L y1H x2L x2H y2L y2H t   (00 line, 01 box)
 *
 * ESC t table used here (code page -> n): the ESC/POS numbers (437 0, 850 2, 860 3, 863 4, 865 5,
 * 928 15, 857 13, 737 14, 1252 16, 866 17, 852 18, 858 19, 775 33, 862 36, 864 37, 1250 45,
 * 1251 46, 1253 47, 1254 48, 1257 51, 1258 52), with the numbers the printer properties store for
 * the other pages (7565 Katakana 1, 8442 Thai42 23, 7065 Farsi 27, 8414 Thai14 31, 8411 Thai11 34,
 * 8418 Thai18 35, 8416 Thai16 39, 7572 Khmer 42, 3031/3032 TCVN-3 49/50). The pages whose ESC/POS
 * numbers those take are moved: 855 60, 1255 61, 1256 62. Values under 256 are already table
 * numbers and are sent as they are; UTF-8, Unicode and double-byte pages need no ESC t.
 */
package com.bixolon.commonlib.emul;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public final class EscPosEmul extends CommandBuffer {
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int FS = 0x1C;

    private static final ThreadLocal<EscPosEmul> INSTANCE =
            ThreadLocal.withInitial(EscPosEmul::new);

    private static final Map<Integer, Integer> CODE_TABLE = new HashMap<>();

    static {
        int[] pairs = {
            437, 0, 850, 2, 860, 3, 863, 4, 865, 5, 857, 13, 737, 14, 928, 15, 1252, 16, 866, 17,
            852, 18, 858, 19, 775, 33, 862, 36, 864, 37, 1250, 45, 1251, 46, 1253, 47, 1254, 48,
            1257, 51, 1258, 52, 855, 60, 1255, 61, 1256, 62,
            7565, 1, 8442, 23, 7065, 27, 8414, 31, 8411, 34, 8418, 35, 8416, 39, 7572, 42,
            3031, 49, 3032, 50,
        };
        for (int i = 0; i < pairs.length; i += 2) {
            CODE_TABLE.put(pairs[i], pairs[i + 1]);
        }
    }

    private EscPosEmul() {
    }

    public static EscPosEmul getInstance() {
        return INSTANCE.get();
    }

    public long AddGSI_Information(byte n) {
        return add(GS, 'I', n);
    }

    public long AddGSa_AutoStatusBack(boolean on) {
        return add(GS, 'a', on ? 0xFF : 0x00);
    }

    public long AddDLE() {
        return add(0x10);
    }

    public long AddLF() {
        return add(0x0A);
    }

    public long AddFF_StandardMode() {
        return add(0x0C);
    }

    public long AddCAN_CancelDataInPM() {
        return add(0x18);
    }

    public long AddESCL_PageMode() {
        return add(ESC, 'L');
    }

    public long AddGSBRKA_SelfTest() {
        return add(GS, '(', 'A', 0x02, 0x00, 0x00, 0x02);
    }

    public long AddESCt_Codepage(int codePage) {
        Integer n = CODE_TABLE.get(codePage);
        if (n == null && codePage >= 0 && codePage < 256) {
            n = codePage;
        }
        // UTF-8 (65001), Unicode (997), the double-byte pages and unknown pages have no table.
        return n == null ? 0 : add(ESC, 't', n);
    }

    public long AddGSExMark_Size(byte n) {
        return add(GS, '!', n);
    }

    public long AddESCE_Emphasized(byte n) {
        return add(ESC, 'E', n);
    }

    public long AddESCDash_UnderLinethick(byte n) {
        return add(ESC, '-', n);
    }

    public long AddGSB_Reverse(byte n) {
        return add(GS, 'B', n);
    }

    public long AddESCa_Alignment(byte n) {
        return add(ESC, 'a', n);
    }

    public long AddESCG_DoubleStrike(byte n) {
        return add(ESC, 'G', n);
    }

    public long AddESCM_FontSelect(byte n) {
        return add(ESC, 'M', n);
    }

    public long AddBSV_Cutting(byte m) {
        return add(GS, 'V', m);
    }

    public long AddBSV_FeedCutting(byte m, byte n) {
        return add(GS, 'V', m, n);
    }

    public long AddESCp_GeneratePulse(int m, int t1, int t2) {
        if (m != 0 && m != 1 && m != 48 && m != 49 || !isByte(t1) || !isByte(t2)) {
            return 0;
        }
        return add(ESC, 'p', m, t1, t2);
    }

    public long AddESCDollar_AbsolutePosition(long n) {
        return n < 0 || n > 0xFFFF ? 0 : add(ESC, '$', (int) n, (int) (n >> 8));
    }

    public long AddGS_PMAbsolutePosition(long n) {
        return n < 0 || n > 0xFFFF ? 0 : add(GS, '$', (int) n, (int) (n >> 8));
    }

    public long AddESCW_PMArea(byte xL, byte xH, byte yL, byte yH, byte dxL, byte dxH, byte dyL,
            byte dyH) {
        return add(ESC, 'W', xL, xH, yL, yH, dxL, dxH, dyL, dyH);
    }

    public long AddESCT_PMDirection(byte n) {
        return add(ESC, 'T', n);
    }

    /** Prints NV graphics stored under key codes '0' + number / 10, '0' + number % 10. */
    public long AddGSBRL_PrintNVImage(int number) {
        if (number < 0 || number > 99) {
            return 0;
        }
        return add(GS, '(', 'L', 0x06, 0x00, 0x30, 0x45, '0' + number / 10, '0' + number % 10,
                0x01, 0x01);
    }

    public long AddSecurityCode(String name) {
        if (name == null) {
            return 0;
        }
        byte[] data = name.getBytes(StandardCharsets.US_ASCII);
        if (data.length > 0xFFFF) {
            return 0;
        }
        long n = add(GS, '(', 'S', data.length, data.length >> 8);
        write(data);
        return n + data.length;
    }

    public long AddBSI_PDF(byte fn) {
        return AddBSI_PDF(fn, null, 0);
    }

    public long AddBSI_PDF(byte fn, byte[] data, int len) {
        int n = data == null ? 0 : Math.max(0, Math.min(len, data.length));
        if (n + 1 > 0xFFFF) {
            return 0;
        }
        long added = add(GS, '(', 'P', n + 1, (n + 1) >> 8, fn);
        if (n > 0) {
            buffer.write(data, 0, n);
        }
        return added + n;
    }

    public long AddGSFiveAU_PrinterUnlock() {
        return add(GS, '5', 'A', 'U');
    }

    public long AddGSFiveAL_PrinterLock() {
        return add(GS, '5', 'A', 'L');
    }

    public long AddGSFiveAS_PrinterLockState() {
        return add(GS, '5', 'A', 'S');
    }

    public long AddFSD_Line(int x1, int y1, int x2, int y2, int thickness) {
        return addDrawing(0x00, x1, y1, x2, y2, thickness);
    }

    public long AddFSD_Box(int x1, int y1, int x2, int y2, int thickness) {
        return addDrawing(0x01, x1, y1, x2, y2, thickness);
    }

    /**
     * Decodes the 4-byte automatic status back into the result bits the reader tests: 1 drawer
     * pin high, 2 offline, 4 cover open, 8 feed button, 16 battery low, 32 mechanical error,
     * 64 autocutter error, 128 unrecoverable, 256 auto-recoverable, 512 paper near end,
     * 1024 paper end, 2048 taken sensor. 0 means normal. Missing bytes count as 0.
     */
    public long AutoStatusBackAnalysis(byte[] status) {
        if (status == null) {
            return 0;
        }
        int b1 = status.length > 0 ? status[0] : 0;
        int b2 = status.length > 1 ? status[1] : 0;
        int b3 = status.length > 2 ? status[2] : 0;
        int b4 = status.length > 3 ? status[3] : 0;
        long result = 0;
        result |= bit(b1, 0x04, 1) | bit(b1, 0x08, 2) | bit(b1, 0x20, 4) | bit(b1, 0x40, 8);
        result |= bit(b4, 0x01, 16);
        result |= bit(b2, 0x04, 32) | bit(b2, 0x08, 64) | bit(b2, 0x20, 128) | bit(b2, 0x40, 256);
        result |= bit(b3, 0x03, 512) | bit(b3, 0x0C, 1024);
        result |= bit(b4, 0x04, 2048);
        return result;
    }

    private static long bit(int value, int mask, long flag) {
        return (value & mask) != 0 ? flag : 0;
    }

    private long addDrawing(int kind, int x1, int y1, int x2, int y2, int thickness) {
        if (!isWord(x1) || !isWord(y1) || !isWord(x2) || !isWord(y2)
                || thickness < 1 || thickness > 255) {
            return 0;
        }
        return add(FS, 'D', kind, x1, x1 >> 8, y1, y1 >> 8, x2, x2 >> 8, y2, y2 >> 8, thickness);
    }

    private static boolean isByte(int v) {
        return v >= 0 && v <= 0xFF;
    }

    private static boolean isWord(int v) {
        return v >= 0 && v <= 0xFFFF;
    }
}
