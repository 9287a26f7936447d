/*
 * Stand-in for the port-read event of the printer vendor's common library (not served by any
 * registry). Data type 0 is a 4-byte automatic status frame, type 1 any other data; the object is
 * the byte[] read.
 */
package com.bixolon.commonlib.listener;

public class PortReadEvent {
    private final int dataType;
    private final Object object;

    public PortReadEvent(int dataType, Object object) {
        this.dataType = dataType;
        this.object = object;
    }

    public int getDataType() {
        return dataType;
    }

    public Object getObject() {
        return object;
    }
}
