package app.version3;

import kotlin.KotlinVersion;

public final class RuntimeVersionReader {

    /**
     * Reads the version of the runtime.
     *
     * @return the version of the runtime, or <code>null</code> if its class can't be found.
     */
    public static String getRuntimeVersion() {
        try {
            // Touching KotlinVersion loads its class; when the class is absent, the error becomes a null
            // result.
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) {
            return null;
        }
    }
}
