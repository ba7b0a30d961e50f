/*
 * Koin definition function that builds the SearchStore single from the UserPreferencesStore and
 * Moshi singles.
 */
package app.di;

import com.squareup.moshi.Moshi;

import app.store.UserPreferencesStore;
import search.SearchStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class SearchStoreFactory extends Lambda<SearchStore> implements Function2<Scope, DefinitionParameters, SearchStore> {

    public static final SearchStoreFactory INSTANCE = new SearchStoreFactory();

    SearchStoreFactory() {
        super(2);
    }

    @Override
    public final SearchStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Shares its UserPreferencesStore with RecentlyViewedStore, ReactionFrecencyStore and
        // UserSettingsStore, so all four work through one object.
        return new SearchStore((UserPreferencesStore) $this$single.get(Reflection.getOrCreateKotlinClass(UserPreferencesStore.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null));
    }
}
