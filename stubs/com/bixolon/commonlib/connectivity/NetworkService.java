/*
 * Stand-in for the network connection of the printer vendor's common library (not served by any
 * registry). A plain TCP client. Until a parser is set and a read listener added, read() takes
 * bytes straight from the socket; from then on a daemon reader thread owns the input and hands it
 * to the listeners, and read() only waits out its timeout and returns null. A link that ends
 * without disconnect() being called is reported once as power state 1001.
 *
 * Subclasses of other connection types carry their bytes over TCP to 127.0.0.1 on the port named
 * by the system property printer.loopback.port (default 9100), whatever address they are given.
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;

import com.bixolon.commonlib.log.LogService;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

public class NetworkService extends ConnectivityManager {
    private static final String TAG = "NetworkService";
    private static final String LOOPBACK_PORT_PROPERTY = "printer.loopback.port";
    private static final int DEFAULT_LOOPBACK_PORT = 9100;
    private static final int POWER_OFF_OFFLINE = 1001;
    private static final int BUFFER_SIZE = 4096;

    private final Object lock = new Object();
    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private Thread reader;
    private boolean lossReported;

    /** The context is not needed for a socket; it is taken to match the other connections. */
    public NetworkService(Context context) {
    }

    @Override
    public int connect(String address, int port, int timeout, boolean secure) {
        disconnect();
        if (getConnectionType() != 1) {
            int loopbackPort = Integer.getInteger(LOOPBACK_PORT_PROPERTY, DEFAULT_LOOPBACK_PORT);
            LogService.LogI(1, TAG, "connection type " + getConnectionType() + " to " + address
                    + " carried over 127.0.0.1:" + loopbackPort);
            address = "127.0.0.1";
            port = loopbackPort;
        }
        if (address == null || address.isEmpty() || port < 1 || port > 65535) {
            LogService.LogE(1, TAG, "connect: bad address " + address + ":" + port);
            return -1;
        }
        if (secure) {
            LogService.LogI(1, TAG, "connect: no secure (Wi-Fi Direct) link here, plain TCP used");
        }
        Socket s = new Socket();
        try {
            s.setTcpNoDelay(true);
            s.connect(new InetSocketAddress(address, port), timeout > 0 ? timeout : 1000);
            synchronized (lock) {
                socket = s;
                in = s.getInputStream();
                out = s.getOutputStream();
                lossReported = false;
            }
        } catch (IOException | IllegalArgumentException e) {
            closeQuietly(s);
            LogService.LogE(1, TAG, "connect " + address + ":" + port + " failed: " + e);
            return -2;
        }
        LogService.LogI(1, TAG, "connected to " + address + ":" + port);
        readSetupChanged();
        return 0;
    }

    @Override
    public void disconnect() {
        Socket s;
        Thread t;
        synchronized (lock) {
            s = socket;
            t = reader;
            socket = null;
            in = null;
            out = null;
            reader = null;
        }
        if (s == null) {
            return;
        }
        closeQuietly(s);
        if (t != null && t != Thread.currentThread()) {
            t.interrupt();
            try {
                t.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        LogService.LogI(1, TAG, "disconnected");
    }

    @Override
    public byte[] read(int timeoutMs) {
        Socket s;
        InputStream i;
        boolean readerRunning;
        synchronized (lock) {
            s = socket;
            i = in;
            readerRunning = reader != null;
        }
        if (s == null) {
            return null;
        }
        if (readerRunning) {
            try {
                Thread.sleep(Math.max(0, timeoutMs));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
        try {
            s.setSoTimeout(Math.max(1, timeoutMs));
            byte[] buf = new byte[BUFFER_SIZE];
            int n = i.read(buf);
            if (n < 0) {
                connectionLost(s);
                return null;
            }
            return Arrays.copyOf(buf, n);
        } catch (SocketTimeoutException e) {
            return null;
        } catch (IOException e) {
            connectionLost(s);
            return null;
        }
    }

    @Override
    public void bufferClear() {
        InputStream i;
        synchronized (lock) {
            if (socket == null || reader != null) {
                return;
            }
            i = in;
        }
        try {
            int n;
            while ((n = i.available()) > 0) {
                i.skip(n);
            }
        } catch (IOException e) {
            LogService.LogE(1, TAG, "bufferClear: " + e);
        }
    }

    @Override
    public int getConnectionType() {
        return 1;
    }

    @Override
    protected boolean writeBytes(byte[] data, int offset, int length) {
        Socket s;
        OutputStream o;
        synchronized (lock) {
            s = socket;
            o = out;
        }
        if (o == null) {
            LogService.LogE(1, TAG, "write: not connected");
            return false;
        }
        try {
            o.write(data, offset, length);
            o.flush();
            return true;
        } catch (IOException e) {
            LogService.LogE(1, TAG, "write failed: " + e);
            connectionLost(s);
            return false;
        }
    }

    @Override
    protected void readSetupChanged() {
        synchronized (lock) {
            if (socket == null || reader != null || !wantsReadEvents()) {
                return;
            }
            Socket s = socket;
            InputStream i = in;
            reader = new Thread(() -> readLoop(s, i), TAG + "-reader");
            reader.setDaemon(true);
            reader.start();
        }
    }

    private void readLoop(Socket s, InputStream i) {
        byte[] buf = new byte[BUFFER_SIZE];
        try {
            s.setSoTimeout(0);
            int n;
            while ((n = i.read(buf)) >= 0) {
                if (n > 0) {
                    firePortRead(Arrays.copyOf(buf, n));
                }
            }
        } catch (IOException e) {
            LogService.LogD(1, TAG, "reader stopped: " + e);
        }
        connectionLost(s);
    }

    /** Reports the end of s once, unless disconnect() has already let it go. */
    private void connectionLost(Socket s) {
        synchronized (lock) {
            if (s == null || s != socket || lossReported) {
                return;
            }
            lossReported = true;
        }
        closeQuietly(s);
        LogService.LogE(1, TAG, "connection lost");
        firePowerState(POWER_OFF_OFFLINE, true);
    }

    private static void closeQuietly(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            // Nothing left to do with a socket that will not close.
        }
    }
}
