/*
 * Koin definition function that builds the RemoteFeatureFlags single on the shared
 * SharedPreferences.
 */
package app.di;

import android.content.SharedPreferences;

import app.core.RemoteFeatureFlags;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class RemoteFeatureFlagsFactory extends Lambda<RemoteFeatureFlags> implements Function2<Scope, DefinitionParameters, RemoteFeatureFlags> {

    public static final RemoteFeatureFlagsFactory INSTANCE = new RemoteFeatureFlagsFactory();

    RemoteFeatureFlagsFactory() {
        super(2);
    }

    @Override
    public final RemoteFeatureFlags invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Uses the same preferences file as TierManager, OrgStore and GettingStartedPrefs, because
        // they all resolve one SharedPreferences single.
        return new RemoteFeatureFlags((SharedPreferences) $this$single.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null));
    }
}
