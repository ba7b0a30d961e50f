/*
 * Koin definition function that builds the TierManager single from a fixed tier name and the
 * shared SharedPreferences.
 */
package app.di;

import android.content.SharedPreferences;

import app.api.TierManager;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class TierManagerFactory extends Lambda<TierManager> implements Function2<Scope, DefinitionParameters, TierManager> {

    public static final TierManagerFactory INSTANCE = new TierManagerFactory();

    TierManagerFactory() {
        super(2);
    }

    @Override
    public final TierManager invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The "PROD" literal is passed on every call, so no lookup can select a different tier
        // name here.
        return new TierManager("PROD", (SharedPreferences) $this$single.get(Reflection.getOrCreateKotlinClass(SharedPreferences.class), null, null));
    }
}
