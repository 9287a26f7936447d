/* Stand-in for the native library bxl_common that BXLConfigLoader loads: empty, built by the
 * Maven build (gcc) so that System.loadLibrary finds it through java.library.path. */
