/*
 * Stand-in for the printer device. This is a plain stand-in, not a printer emulator: a TCP server
 * on 127.0.0.1 that records every byte it receives, follows the command stream only far enough to
 * know where each command ends, and answers the few queries the service sends. It prints nothing.
 * Tests and examples start it in-process; main() runs it alone.
 */
package standin;

import com.fenvilia.BXLConst;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class StandInPrinter implements Closeable {
    private static final int ESC = 0x1B;
    private static final int GS = 0x1D;
    private static final int FS = 0x1C;
    /** Pause after each reply so two replies never arrive in one read. */
    private static final long REPLY_PAUSE_MS = 30;

    // Settings.
    private final String model;
    private volatile String codePage = "PC437";
    private volatile int encoding;

    // Device state, guarded by this.
    private boolean coverOpen;
    private boolean paperEnd;
    private boolean paperNearEnd;
    private boolean offline;
    private boolean batteryLow;
    private boolean drawerOpen;
    private final int batteryLevel = 80;
    // the print head's temperature sensor reading (20 degrees)
    private final int temperature = 809;
    private boolean autoStatus;
    private boolean locked;
    private char msrReadMode = 'A';

    // Connection, guarded by this.
    private ServerSocket server;
    private Socket client;
    private OutputStream out;

    // Recording, guarded by itself.
    private final ByteArrayOutputStream recorded = new ByteArrayOutputStream();

    public StandInPrinter() {
        this("SRP-S300");
    }

    public StandInPrinter(String model) {
        this.model = model;
    }

    public static void main(String[] args) throws Exception {
        StandInPrinter printer = new StandInPrinter(System.getProperty("standin.model", "SRP-S300"));
        printer.setCodePage(System.getProperty("standin.codepage", "PC437"));
        printer.setEncoding(Integer.decode(System.getProperty("standin.encoding", "0")));
        System.out.println(printer.start(Integer.parseInt(System.getProperty("standin.port", "9100"))));
        System.out.flush();
        Thread.currentThread().join();
    }

    // ---- settings ----

    public void setCodePage(String codePage) {
        this.codePage = codePage;
    }

    public void setEncoding(int encoding) {
        this.encoding = encoding;
    }

    // ---- life cycle ----

    /** Binds a free port. */
    public int start() throws IOException {
        return start(0);
    }

    public synchronized int start(int port) throws IOException {
        if (server != null) {
            throw new IllegalStateException("already started");
        }
        ServerSocket s = new ServerSocket();
        s.setReuseAddress(true);
        s.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        server = s;
        daemon("standin-accept", () -> acceptLoop(s));
        return s.getLocalPort();
    }

    @Override
    public synchronized void close() {
        closeQuietly(server);
        closeQuietly(client);
        client = null;
        out = null;
    }

    private void acceptLoop(ServerSocket s) {
        while (!s.isClosed()) {
            try {
                Socket socket = s.accept();
                socket.setTcpNoDelay(true);
                synchronized (this) {
                    // One client at a time: a new connection replaces the old one.
                    closeQuietly(client);
                    client = socket;
                    out = socket.getOutputStream();
                    autoStatus = false;
                }
                daemon("standin-reader", () -> readLoop(socket));
            } catch (IOException e) {
                // Closed, or a failed accept; the loop condition decides.
            }
        }
    }

    private void readLoop(Socket socket) {
        Parser parser = new Parser(socket);
        byte[] buf = new byte[8192];
        try (InputStream in = socket.getInputStream()) {
            int n;
            while ((n = in.read(buf)) > 0) {
                parser.feed(buf, 0, n);
                // Recorded after the chunk is handled, so waitFor() returning means it was acted on.
                synchronized (recorded) {
                    recorded.write(buf, 0, n);
                    recorded.notifyAll();
                }
            }
        } catch (IOException e) {
            // Connection closed or replaced.
        } finally {
            synchronized (this) {
                if (client == socket) {
                    client = null;
                    out = null;
                }
            }
            closeQuietly(socket);
        }
    }

    // ---- recording ----

    public byte[] received() {
        synchronized (recorded) {
            return recorded.toByteArray();
        }
    }

    public void clearReceived() {
        synchronized (recorded) {
            recorded.reset();
        }
    }

    /** True once the recorded bytes contain pattern; false if timeoutMs passes first. */
    public boolean waitFor(byte[] pattern, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        synchronized (recorded) {
            while (true) {
                if (indexOf(recorded.toByteArray(), pattern) >= 0) {
                    return true;
                }
                long left = deadline - System.currentTimeMillis();
                if (left <= 0) {
                    return false;
                }
                recorded.wait(left);
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---- device state; each call sends the status while automatic status back is on ----

    public synchronized void setCoverOpen(boolean on) {
        coverOpen = on;
        statusChanged();
    }

    public synchronized void setPaperEnd(boolean on) {
        paperEnd = on;
        statusChanged();
    }

    public synchronized void setPaperNearEnd(boolean on) {
        paperNearEnd = on;
        statusChanged();
    }

    public synchronized void setOffline(boolean on) {
        offline = on;
        statusChanged();
    }

    public synchronized void setBatteryLow(boolean on) {
        batteryLow = on;
        statusChanged();
    }

    public synchronized void setDrawerOpen(boolean on) {
        drawerOpen = on;
        statusChanged();
    }

    /** The card reader's read mode: 'A' reads by itself when a card is swiped. */
    public synchronized void setMsrReadMode(char mode) {
        msrReadMode = mode;
    }

    /**
     * Swipes a card through the card reader: the tracks given (null for a track not on the card)
     * go to the client without sentinels, after the header that names them.
     */
    public synchronized void swipe(String track1, String track2, String track3) {
        String[] tracks = {track1, track2, track3};
        int mask = 0;
        StringBuilder data = new StringBuilder();
        for (int i = 0; i < 3; i++) {
            if (tracks[i] != null) {
                data.append(mask == 0 ? "" : "\u001C").append(tracks[i]);
                mask |= 1 << i;
            }
        }
        byte[] header = mask == 1 || mask == 2 || mask == 4
                ? new byte[] {0x02, 'M', 'S', 'R', (byte) ('0' + mask)}
                : new byte[] {0x02, 'M', 'S', 'R', (byte) ('0' + mask), 0x02};
        byte[] body = data.toString().getBytes(StandardCharsets.ISO_8859_1);
        byte[] frame = Arrays.copyOf(header, header.length + body.length + 1);
        System.arraycopy(body, 0, frame, header.length, body.length);
        frame[frame.length - 1] = 0x03;
        send(client, frame);
    }

    private void statusChanged() {
        if (autoStatus) {
            send(client, status());
        }
    }

    /** The 4-byte automatic status. The drawer pin reads high while the drawer is closed. */
    private byte[] status() {
        int b1 = 0x10 | (drawerOpen ? 0 : 0x04) | (offline ? 0x08 : 0) | (coverOpen ? 0x20 : 0);
        int b3 = (paperNearEnd ? 0x03 : 0) | (paperEnd ? 0x0C : 0);
        int b4 = batteryLow ? 0x01 : 0;
        return new byte[] {(byte) b1, 0, (byte) b3, (byte) b4};
    }

    /** One write and flush per reply, then a pause. Replies for a replaced connection are dropped. */
    private synchronized void send(Socket from, byte[] reply) {
        if (reply == null || from == null || from != client || out == null) {
            return;
        }
        try {
            out.write(reply);
            out.flush();
            Thread.sleep(REPLY_PAUSE_MS);
        } catch (IOException e) {
            // The client went away; the reader thread cleans up.
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---- replies ----

    private synchronized byte[] information(int n) {
        switch (n) {
            case 67:
                return text("_" + model);
            case 69:
                return text("_" + codePage);
            case 0xFA:
                return new byte[] {(byte) encoding};
            case 66:
                return text(BXLConst.MANUFACTURER);
            case 2:
                return new byte[] {0x0C};
            case 98:
                return new byte[] {0x37, 0x42, (byte) batteryLevel, 0};
            case 114:
                return framed(0x45, Integer.toString(batteryLevel));
            case 112:
                return framed(0x46, Integer.toString(batteryLevel));
            case 0x74:
                return new byte[] {(byte) temperature, (byte) (temperature >> 8), 0, 0, 0, 0, 0, 0};
            case 0x75:
                return framed(0x47, Integer.toString(temperature));
            default:
                return null;
        }
    }

    private synchronized byte[] autoStatusBack(int n) {
        autoStatus = n != 0;
        return autoStatus ? status() : null;
    }

    private synchronized byte[] lock(int x) {
        if (x == 'L') {
            locked = true;
        } else if (x == 'U') {
            locked = false;
        } else if (x == 'S') {
            return new byte[] {(byte) (locked ? 'L' : 'U')};
        }
        return null;
    }

    /** GS ( E: memory switches. */
    private static byte[] memorySwitch(int fn) {
        if (fn == 1) {
            return new byte[] {0x37, 0x20, 0};
        }
        if (fn == 4) {
            return framed(0x21, "00000000");
        }
        return null;
    }

    /**
     * GS ( M: the card reader's settings: read mode, no encryption, fixed sentinels, and the
     * sentinels of tracks 1, 2 and 3.
     */
    private synchronized byte[] msrSetting(int fn) {
        switch (fn) {
            case 1:
                return new byte[] {0x37, (byte) 0x80, (byte) msrReadMode, 0};
            case 2:
                return new byte[] {0x37, (byte) 0x81, '0', 0};
            case 3:
                return new byte[] {0x37, (byte) 0x82, '0', 0};
            case 4:
                return new byte[] {0x37, (byte) 0x83, '%', '?', ';', '?', ';', '?', 0};
            default:
                return null;
        }
    }

    /** GS ( P: PDF printing. There is no licence here, so it always reads as off with no key. */
    private static byte[] pdf(int fn) {
        return (fn == 1 || fn == 3) ? new byte[] {'0'} : null;
    }

    private static byte[] text(String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        return Arrays.copyOf(b, b.length + 1);
    }

    private static byte[] framed(int id, String s) {
        byte[] b = s.getBytes(StandardCharsets.US_ASCII);
        byte[] r = new byte[b.length + 3];
        r[0] = 0x37;
        r[1] = (byte) id;
        System.arraycopy(b, 0, r, 2, b.length);
        return r;
    }

    // ---- command stream ----

    /**
     * Splits one connection's byte stream into commands. State carries across reads; payloads of
     * images and barcodes are skipped by length so their bytes are never taken for commands.
     */
    private final class Parser {
        private static final int MORE = 0;
        private static final int UNKNOWN = -1;

        private final Socket socket;
        private final byte[] head = new byte[16];
        private int n;
        private long skip;
        private boolean toCR;
        private byte[] afterSkip;

        Parser(Socket socket) {
            this.socket = socket;
        }

        void feed(byte[] buf, int off, int len) {
            int i = off;
            int end = off + len;
            while (i < end) {
                if (skip > 0) {
                    int k = (int) Math.min(skip, end - i);
                    skip -= k;
                    i += k;
                    if (skip == 0) {
                        replyAfterSkip();
                    }
                    continue;
                }
                byte b = buf[i++];
                if (toCR) {
                    toCR = b != 0x0D;
                    continue;
                }
                head[n++] = b;
                int r = parse();
                if (r == UNKNOWN) {
                    // The first byte is plain text; the rest is read again.
                    byte[] rest = Arrays.copyOfRange(head, 1, n);
                    n = 0;
                    feed(rest, 0, rest.length);
                } else if (r > 0) {
                    n = 0;
                }
            }
        }

        private int at(int i) {
            return head[i] & 0xFF;
        }

        /** Returns MORE, UNKNOWN, or the length of the complete command (then acted on). */
        private int parse() {
            int first = at(0);
            if (first != ESC && first != GS && first != FS) {
                return 1;
            }
            if (n < 2) {
                return MORE;
            }
            int c = at(1);
            if (first == ESC) {
                return esc(c);
            }
            if (first == GS) {
                return gs(c);
            }
            return c == 'D' ? args(10) : UNKNOWN;
        }

        /** A command of two bytes plus count argument bytes. */
        private int args(int count) {
            return n < 2 + count ? MORE : n;
        }

        private int esc(int c) {
            switch (c) {
                case '@':
                case 'L':
                    return n;
                case 't':
                case 'E':
                case '-':
                case 'a':
                case 'G':
                case 'M':
                case 'T':
                case '=':
                    return args(1);
                case 'Q':
                    if (args(1) == MORE) {
                        return MORE;
                    }
                    toCR = true;
                    return n;
                case '$':
                    return args(2);
                case 'p':
                    return args(3);
                case 'W':
                    return args(8);
                case 'I':
                    return escI();
                default:
                    return UNKNOWN;
            }
        }

        private int escI() {
            if (n < 3) {
                return MORE;
            }
            switch (at(2)) {
                case 'A':
                    return n;
                case 'C':
                    return args(2);
                case 'D':
                    return args(6);
                case 'S':
                    // ESC I 'S' pos wL wH hL hH, then ((w + 7) / 8) * h bytes.
                    if (n < 8) {
                        return MORE;
                    }
                    long w = at(4) + 256L * at(5);
                    long h = at(6) + 256L * at(7);
                    skip = (w + 7) / 8 * h;
                    return n;
                default:
                    return UNKNOWN;
            }
        }

        private int gs(int c) {
            switch (c) {
                case 'I':
                    if (args(1) == MORE) {
                        return MORE;
                    }
                    send(socket, information(at(2)));
                    return n;
                case 'a':
                    if (args(1) == MORE) {
                        return MORE;
                    }
                    // One lock over the status and its sending, so that no status sent by a
                    // state change in between is followed by this older one.
                    synchronized (StandInPrinter.this) {
                        send(socket, autoStatusBack(at(2)));
                    }
                    return n;
                case '!':
                case 'B':
                case 'h':
                case 'w':
                case 'H':
                case 'f':
                    return args(1);
                case 'V':
                    if (n < 3) {
                        return MORE;
                    }
                    return args(at(2) == 'A' || at(2) == 'B' ? 2 : 1);
                case '$':
                    return args(2);
                case '5':
                    if (n < 3) {
                        return MORE;
                    }
                    if (at(2) != 'A') {
                        return UNKNOWN;
                    }
                    if (n < 4) {
                        return MORE;
                    }
                    send(socket, lock(at(3)));
                    return n;
                case '(':
                    return gsParen();
                case '8':
                    // GS 8 L p1 p2 p3 p4, then a 32-bit little-endian length of data.
                    if (n < 3) {
                        return MORE;
                    }
                    if (at(2) != 'L') {
                        return UNKNOWN;
                    }
                    if (n < 7) {
                        return MORE;
                    }
                    skip = at(3) | (long) at(4) << 8 | (long) at(5) << 16 | (long) at(6) << 24;
                    return n;
                case 'v':
                    // GS v 0 m xL xH yL yH, then x * y bytes.
                    if (n < 3) {
                        return MORE;
                    }
                    if (at(2) != '0') {
                        return UNKNOWN;
                    }
                    if (n < 8) {
                        return MORE;
                    }
                    skip = (at(4) + 256L * at(5)) * (at(6) + 256L * at(7));
                    return n;
                case 'k':
                    // GS k m n data for m >= 65. For m < 65 the data up to NUL is plain text.
                    if (n < 3) {
                        return MORE;
                    }
                    if (at(2) < 65) {
                        return n;
                    }
                    if (n < 4) {
                        return MORE;
                    }
                    skip = at(3);
                    return n;
                default:
                    return UNKNOWN;
            }
        }

        /** GS ( X pL pH, then pL + 256 * pH bytes; for E, M and P the first of them is fn. */
        private int gsParen() {
            if (n < 5) {
                return MORE;
            }
            int x = at(2);
            long len = at(3) + 256L * at(4);
            if ((x != 'E' && x != 'M' && x != 'P') || len == 0) {
                skip = len;
                return n;
            }
            if (n < 6) {
                return MORE;
            }
            int fn = at(5);
            skip = len - 1;
            afterSkip = x == 'E' ? memorySwitch(fn) : x == 'M' ? msrSetting(fn) : pdf(fn);
            if (skip == 0) {
                replyAfterSkip();
            }
            return n;
        }

        private void replyAfterSkip() {
            byte[] reply = afterSkip;
            afterSkip = null;
            send(socket, reply);
        }
    }

    // ---- helpers ----

    private static void daemon(String name, Runnable task) {
        Thread t = new Thread(task, name);
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // Nothing to do.
            }
        }
    }
}
