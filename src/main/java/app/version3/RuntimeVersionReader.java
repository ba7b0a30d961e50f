package app.version3;

import hd.g_2;

public final class RuntimeVersionReader {

    /**
     * Reads the version of the runtime.
     *
     * @return the version of the runtime, or <code>null</code> if its class can't be found.
     */
    public static String getRuntimeVersion() {
        try {
            // Touching hd.g_2 loads its class; when the class is absent, the error becomes a null
            // result.
            return g_2.h.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
