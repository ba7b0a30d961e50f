/*
 * Reads boolean feature flags from Firebase Remote Config, falling back to FeatureFlag defaults,
 * with optional local overrides stored in SharedPreferences under the same keys. The constructor
 * sets the fetch interval and registers the defaults. fetchRemoteConfig later fetches and
 * activates new values and tells refreshObservers, so listeners can call isEnabled again.
 */
package app.core;

import android.content.SharedPreferences;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import kotlin.Unit;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RemoteFeatureFlags implements KoinComponent {

    private final SharedPreferences prefs;

    private final FirebaseRemoteConfig remoteConfig;

    private final FirebaseRemoteConfigSettings remoteConfigSettings;

    private final WeakObserverList<Unit> refreshObservers = new WeakObserverList<>();

    // Fetches the remote config and notifies the observers on success
    public final void fetchRemoteConfig() {
        // An unsuccessful fetch notifies no one, and reads keep returning the previously active or
        // default values.
        remoteConfig.fetchAndActivate().addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                refreshObservers.notifyObservers(Unit.INSTANCE);
            }
        });
    }

    public RemoteFeatureFlags(SharedPreferences prefs) {
        this.prefs = prefs;
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Within 4200 seconds (70 minutes) of the last fetch, Firebase serves cached values
        // instead of contacting the server.
        remoteConfigSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(4200L)
                .build();
        remoteConfig.setConfigSettingsAsync(remoteConfigSettings);

        // Defaults let getBoolean answer before any fetch completes; for example, ENABLE_SIGN_UP
        // reads false.
        Map<String, Object> defaultConfig = new LinkedHashMap<>();
        for (FeatureFlag itm : FeatureFlag.values()) {
            defaultConfig.put(itm.getKey(), itm.getDefaultValue());
        }
        remoteConfig.setDefaultsAsync(defaultConfig);
    }

    public final WeakObserverList<Unit> getRefreshObservers() {
        return refreshObservers;
    }

    // Use the locally saved override if requested and present, else the remote value
    public final boolean isEnabled(FeatureFlag config, boolean useOverride) {
        // An override applies only when the caller asks for it and the key has been saved;
        // contains was checked first, so the false fallback is never used.
        if (useOverride && prefs.contains(config.getKey())) {
            return prefs.getBoolean(config.getKey(), false);
        }
        return remoteConfig.getBoolean(config.getKey());
    }

    /**
     * Plain calls ignore overrides, so saved values take effect only where callers pass true.
     */
    public final boolean isEnabled(FeatureFlag config) {
        return isEnabled(config, false);
    }

    public final void saveOverride(FeatureFlag config, boolean value) {
        // apply updates the in-memory preferences at once and writes to disk in the background.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(config.getKey(), value);
        editor.apply();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

}
