/*
 * Stand-in for the Android context holder of the printer vendor's Android JavaPOS port (not served
 * by any registry). One shared instance keeps the application Context that services use to reach
 * files and content.
 */
package jpos;

import android.content.Context;

public final class JavaPOSContext {
    private static final JavaPOSContext INSTANCE = new JavaPOSContext();

    private volatile Context context;

    private JavaPOSContext() {
    }

    public static JavaPOSContext getInstance() {
        return INSTANCE;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
