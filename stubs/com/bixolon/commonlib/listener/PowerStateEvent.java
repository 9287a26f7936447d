/*
 * Stand-in for the power-state event of the printer vendor's common library (not served by any
 * registry). State 1001 means the printer went off line; getThreadException tells whether the
 * connection's reader thread ended on a failure rather than on a requested disconnect.
 */
package com.bixolon.commonlib.listener;

public class PowerStateEvent {
    private final int powerState;
    private final boolean threadException;

    public PowerStateEvent(int powerState, boolean threadException) {
        this.powerState = powerState;
        this.threadException = threadException;
    }

    public int getPowerState() {
        return powerState;
    }

    public boolean getThreadException() {
        return threadException;
    }
}
