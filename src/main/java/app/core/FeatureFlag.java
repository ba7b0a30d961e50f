/*
 * Lists the flags, each with the key used for both remote config and local overrides, plus the
 * value used when no fetched value exists.
 */
package app.core;

public enum FeatureFlag {
    ENABLE_SIGN_UP("enable_sign_up", false),
    ENABLE_PULL_TO_X("enable_pull_to_x", true),
    ENABLE_RECENT_THREADS("enable_recent_threads", true);

    private final String key;
    private final boolean defaultValue;

    FeatureFlag(String key, boolean defaultValue) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    public final boolean getDefaultValue() {
        return defaultValue;
    }

    public final String getKey() {
        return key;
    }
}
