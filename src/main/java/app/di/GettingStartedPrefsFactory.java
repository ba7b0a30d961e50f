/*
 * Koin definition function that builds the GettingStartedPrefs single on top of the shared
 * SharedPreferences.
 */
package app.di;

import android.content.SharedPreferences;

import app.core.GettingStartedPrefs;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class GettingStartedPrefsFactory extends Lambda<GettingStartedPrefs> implements Function2<Scope, DefinitionParameters, GettingStartedPrefs> {

    public static final GettingStartedPrefsFactory INSTANCE = new GettingStartedPrefsFactory();

    GettingStartedPrefsFactory() {
        super(2);
    }

    @Override
    public final GettingStartedPrefs invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Resolves SharedPreferences with no qualifier or parameters. Koin throws if no definition
        // for it is loaded. The instance is the same one TierManager, OrgStore and
        // RemoteFeatureFlags use.
        return new GettingStartedPrefs((SharedPreferences) $this$single.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null));
    }
}
