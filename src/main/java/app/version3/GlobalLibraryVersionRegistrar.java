package app.version3;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * The process-wide set of library versions, read by VersionRegistrar on every user-agent request.
 */
public final class GlobalLibraryVersionRegistrar {
    private static volatile GlobalLibraryVersionRegistrar instance;

    private final Set<LibraryVersion> versions = new HashSet<>();

    private GlobalLibraryVersionRegistrar() {
    }

    public static GlobalLibraryVersionRegistrar getInstance() {
        GlobalLibraryVersionRegistrar local = instance;
        if (local == null) {
            synchronized (GlobalLibraryVersionRegistrar.class) {
                local = instance;
                if (local == null) {
                    local = new GlobalLibraryVersionRegistrar();
                    instance = local;
                }
            }
        }
        return local;
    }

    /**
     * A snapshot: later registrations do not change a set already returned.
     */
    public Set<LibraryVersion> getRegisteredVersions() {
        synchronized (versions) {
            return Collections.unmodifiableSet(new HashSet<>(versions));
        }
    }
}
