/*
 * Stand-in for the POSPrinter control class of the printer vendor's Android JavaPOS port (not
 * served by any registry). Only its nested BitmapOptions type is used, by a service method that
 * rejects the call, so this is all there is. It deliberately shadows the jpos.POSPrinter of the
 * javapos jar, as project classes come first on the class path.
 */
package jpos;

public final class POSPrinter {
    private POSPrinter() {
    }

    public static class BitmapOptions {
        // Options for printing a bitmap file; no service here reads any, so none are defined.
    }
}
