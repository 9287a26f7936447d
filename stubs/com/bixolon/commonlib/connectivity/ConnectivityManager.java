/*
 * Stand-in for the connection base class of the printer vendor's common library (not served by any
 * registry). It keeps the listeners and the parser, hands read data on through the parser, and
 * paces writes: data is cut into packets of maxPacketSize bytes with delayTime ms between packets,
 * and each packet into lines of maxPacketPerLine bytes with delayLine ms between lines. A size or
 * delay of 0 (the default) means no split or no pause.
 */
package com.bixolon.commonlib.connectivity;

import com.bixolon.commonlib.listener.PortReadEvent;
import com.bixolon.commonlib.listener.PortReadListener;
import com.bixolon.commonlib.listener.PowerStateEvent;
import com.bixolon.commonlib.listener.PowerStateListener;
import com.bixolon.commonlib.log.LogService;
import com.bixolon.commonlib.parser.BXLParser;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class ConnectivityManager {
    private static final String TAG = "ConnectivityManager";

    private final List<PortReadListener> portReadListeners = new CopyOnWriteArrayList<>();
    private final List<PowerStateListener> powerStateListeners = new CopyOnWriteArrayList<>();
    private final Object writeLock = new Object();
    private volatile BXLParser parser;
    private volatile int maxPacketSize;
    private volatile int delayTime;
    private volatile int maxPacketPerLine;
    private volatile int delayLine;

    /** Returns 0 when connected, nonzero when the connection failed. */
    public abstract int connect(String address, int port, int timeout, boolean secure);

    public abstract void disconnect();

    /** Returns the bytes that arrived within timeoutMs, or null when none did. */
    public abstract byte[] read(int timeoutMs);

    /** Drops input that arrived but has not been read. */
    public abstract void bufferClear();

    /** 0 Bluetooth, 1 network, 2 USB, 3 Bluetooth LE. */
    public abstract int getConnectionType();

    /** Sends length bytes from offset; returns false when the link failed. */
    protected abstract boolean writeBytes(byte[] data, int offset, int length);

    /** Called when the parser or the read listeners change. */
    protected void readSetupChanged() {
    }

    public String getBluetoothDeviceName() {
        return null;
    }

    public void setBxlParserEnable(BXLParser parser) {
        this.parser = parser;
        readSetupChanged();
    }

    public void addPowerStateListener(PowerStateListener listener) {
        if (listener != null) {
            powerStateListeners.add(listener);
        }
    }

    public void addPortReadListener(PortReadListener listener) {
        if (listener != null) {
            portReadListeners.add(listener);
            readSetupChanged();
        }
    }

    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    public void setDelayTime(int delayTime) {
        this.delayTime = delayTime;
    }

    public void setMaxPacketPerLine(int maxPacketPerLine) {
        this.maxPacketPerLine = maxPacketPerLine;
    }

    public void setDelayLine(int delayLine) {
        this.delayLine = delayLine;
    }

    public void write(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        synchronized (writeLock) {
            int packet = maxPacketSize > 0 ? maxPacketSize : data.length;
            int line = maxPacketPerLine > 0 ? Math.min(maxPacketPerLine, packet) : packet;
            for (int start = 0; start < data.length; start += packet) {
                int end = Math.min(data.length, start + packet);
                for (int from = start; from < end; from += line) {
                    int to = Math.min(end, from + line);
                    if (!writeBytes(data, from, to - from)) {
                        return;
                    }
                    if (to < end) {
                        pause(delayLine);
                    }
                }
                if (end < data.length) {
                    pause(delayTime);
                }
            }
        }
    }

    /** True once a parser is set and someone listens for read data. */
    protected boolean wantsReadEvents() {
        return parser != null && !portReadListeners.isEmpty();
    }

    protected void firePortRead(byte[] chunk) {
        BXLParser current = parser;
        List<PortReadEvent> events = current != null
                ? current.Split(chunk) : List.of(new PortReadEvent(1, chunk));
        for (PortReadEvent event : events) {
            for (PortReadListener listener : portReadListeners) {
                try {
                    listener.portReadOccurred(event);
                } catch (RuntimeException e) {
                    LogService.LogE(1, TAG, "portReadOccurred failed: " + e);
                }
            }
        }
    }

    protected void firePowerState(int powerState, boolean threadException) {
        PowerStateEvent event = new PowerStateEvent(powerState, threadException);
        for (PowerStateListener listener : powerStateListeners) {
            try {
                listener.powerStateOccurred(event);
            } catch (RuntimeException e) {
                LogService.LogE(1, TAG, "powerStateOccurred failed: " + e);
            }
        }
    }

    private static void pause(int ms) {
        if (ms <= 0) {
            return;
        }
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Keep the flag for the caller; the rest of the data still goes out, unpaced.
            Thread.currentThread().interrupt();
        }
    }
}
