/*
 * Stand-in for the power-state listener of the printer vendor's common library (not served by any
 * registry). A connection calls it when the link to the printer is lost.
 */
package com.bixolon.commonlib.listener;

public interface PowerStateListener {
    void powerStateOccurred(PowerStateEvent e);
}
