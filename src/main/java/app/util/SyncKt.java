/*
 * Exposes one static shared lock object and the Kotlin Metadata annotation class through static
 * getters.
 */
package app.util;

import kotlin.Metadata;

public final class SyncKt {

    private static final Object lock = new Object();
    private static final Class<Metadata> metadataClass = Metadata.class;

    public static final Object getLock() {
        return lock;
    }

    public static final Class getMetadataClass() {
        return metadataClass;
    }
}
