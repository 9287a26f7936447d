/*
 * Stand-in for the port-read listener of the printer vendor's common library (not served by any
 * registry). A connection calls it, on its reader thread, for each piece of data from the printer.
 */
package com.bixolon.commonlib.listener;

public interface PortReadListener {
    void portReadOccurred(PortReadEvent e);
}
