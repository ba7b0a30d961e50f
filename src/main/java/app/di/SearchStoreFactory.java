package app.di;

import com.squareup.moshi.Moshi;

import app.store.UserPreferencesStore;
import search.SearchStore;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds SearchStore on top of UserPreferencesStore and the shared Moshi.
 */
final class SearchStoreFactory extends Lambda<SearchStore> implements Function2<Scope, ParametersHolder, SearchStore> {

    public static final SearchStoreFactory INSTANCE = new SearchStoreFactory();

    SearchStoreFactory() {
        super(2);
    }

    @Override
    public final SearchStore invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both definitions must be registered. Resolving UserPreferencesStore also builds
        // SocketManager and its dependencies.
        return new SearchStore((UserPreferencesStore) $this$single.get(Reflection.getOrCreateKotlinClass(UserPreferencesStore.class), null, null), (Moshi) $this$single.get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null));
    }
}
