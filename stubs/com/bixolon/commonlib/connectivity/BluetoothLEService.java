/*
 * Stand-in for the Bluetooth LE connection of the printer vendor's common library (not served by
 * any registry). There is no such link on the machines this builds on, so the bytes go over TCP to
 * 127.0.0.1 on the port named by the system property printer.loopback.port (default 9100), and the
 * address given is only logged (see NetworkService).
 */
package com.bixolon.commonlib.connectivity;

import android.content.Context;

public class BluetoothLEService extends NetworkService {
    public BluetoothLEService(Context context) {
        super(context);
    }

    @Override
    public int getConnectionType() {
        return 3;
    }
}
