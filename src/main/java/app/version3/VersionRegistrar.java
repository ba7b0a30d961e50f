/*
 * Publishes a user-agent string built from LibraryVersion entries. component() registers a factory
 * that collects the set of all LibraryVersion components along with the global registrar, and the
 * constructor joins that set once. getUserAgent() then appends the entries the global registrar
 * holds at call time, so that part can change between calls while the set part cannot.
 */
package app.version3;

import java.util.Iterator;
import java.util.Set;

import com.google.firebase.components.Dependency;
import com.google.firebase.platforminfo.UserAgentPublisher;
import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;

public class VersionRegistrar implements UserAgentPublisher {
    private final GlobalLibraryVersionRegistrar sdkInfo;
    private final String versionString;

    /**
     * versionString is fixed at construction, while the SDK entries are read again on every getUserAgent()
     * call.
     */
    VersionRegistrar(Set<LibraryVersion> set, GlobalLibraryVersionRegistrar sdkInfo) {
        this.versionString = joinVersions(set);
        this.sdkInfo = sdkInfo;
    }

    public static Component<UserAgentPublisher> component() {
        return Component.builder(UserAgentPublisher.class)
                .add(Dependency.setOf(LibraryVersion.class))
                .factory(e_ -> createVersionInfo(e_)).build();
    }

    private static UserAgentPublisher createVersionInfo(ComponentContainer container) {
        Set<LibraryVersion> set = container.setOf(LibraryVersion.class);
        GlobalLibraryVersionRegistrar sdkInfo = GlobalLibraryVersionRegistrar.getInstance();
        return new VersionRegistrar(set, sdkInfo);
    }

    // Joins the entries as "name/version", separated by spaces.
    private static String joinVersions(Set<LibraryVersion> versions) {
        StringBuilder info = new StringBuilder();
        // An explicit iterator lets hasNext() decide whether a separator is needed. Two entries a
        // 1.0 and b 2.0 give "a/1.0 b/2.0", in the set's iteration order, and an empty set yields
        // an empty string.
        for (Iterator<LibraryVersion> i = versions.iterator(); i.hasNext(); ) {
            LibraryVersion libraryVersion = i.next();
            info
                    .append(libraryVersion.getLibraryName())
                    .append('/')
                    .append(libraryVersion.getVersion());
            if (i.hasNext()) {
                info.append(' ');
            }
        }

        return info.toString();
    }

    @Override
    public String getUserAgent() {
        // With no global entries the fixed string is returned unchanged, with no trailing space.
        if (sdkInfo.getRegisteredVersions().isEmpty()) {
            return versionString;
        } else {
            return versionString + ' ' + joinVersions(sdkInfo.getRegisteredVersions());
        }
    }
}
