package app.version3;

import java.util.Iterator;
import java.util.Set;

import m5.q_2;
import app.version3.d_2;
import app.version3.f_2;
import app.version3.i_2;

public class VersionRegistrar implements i_2 {
    private final d_2 sdkInfo;
    private final String versionString;

    /**
     * versionString is fixed at construction, while the SDK entries are read again on every a()
     * call.
     */
    VersionRegistrar(Set<f_2> set, d_2 sdkInfo) {
        this.versionString = joinVersions(set);
        this.sdkInfo = sdkInfo;
    }

    public static m5.d_2<i_2> component() {
        return m5.d_2.c(i_2.class)
                .b(q_2.k(f_2.class))
                .f(e_ -> createVersionInfo(e_)).d();
    }

    private static i_2 createVersionInfo(m5.e_2 container) {
        Set<f_2> set = container.b(f_2.class);
        d_2 sdkInfo = d_2.a();
        return new VersionRegistrar(set, sdkInfo);
    }

    // Joins the entries as "name/version", separated by spaces.
    private static String joinVersions(Set<f_2> versions) {
        StringBuilder info = new StringBuilder();
        for (Iterator<f_2> i = versions.iterator(); i.hasNext(); ) {
            f_2 libraryVersion = i.next();
            info
                    .append(libraryVersion.b())
                    .append('/')
                    .append(libraryVersion.c());
            // Spaces go only between entries: {x/1, y/2} gives "x/1 y/2", and an empty set gives
            // an empty string.
            if (i.hasNext()) {
                info.append(' ');
            }
        }

        return info.toString();
    }

    @Override
    public String a() {
        // Skips the separator so that no trailing space is added when there are no SDK entries.
        if (sdkInfo.b().isEmpty()) {
            return versionString;
        } else {
            return versionString + ' ' + joinVersions(sdkInfo.b());
        }
    }
}
