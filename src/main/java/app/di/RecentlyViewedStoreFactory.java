/*
 * Koin definition function that builds the RecentlyViewedStore single from the shared
 * UserPreferencesStore and Moshi.
 */
package app.di;

import com.squareup.moshi.Moshi;

import app.store.UserPreferencesStore;
import app.recentlyviewed.RecentlyViewedStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class RecentlyViewedStoreFactory extends Lambda<RecentlyViewedStore> implements Function2<Scope, DefinitionParameters, RecentlyViewedStore> {

    public static final RecentlyViewedStoreFactory INSTANCE = new RecentlyViewedStoreFactory();

    RecentlyViewedStoreFactory() {
        super(2);
    }

    @Override
    public final RecentlyViewedStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The order of the two get calls matters only for which single is built first. Either
        // lookup throws if its type has no loaded definition.
        return new RecentlyViewedStore((UserPreferencesStore) $this$single.get(Reflection.getOrCreateKotlinClass(UserPreferencesStore.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null));
    }
}
