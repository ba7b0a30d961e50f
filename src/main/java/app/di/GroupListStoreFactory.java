/*
 * Koin definition function behind DataModule's Kind.Factory GroupListStore entry, so it runs once
 * per lookup.
 */
package app.di;

import app.api.ThreadsAPI;
import app.groups.GroupListStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

final class GroupListStoreFactory extends Lambda<GroupListStore> implements Function2<Scope, DefinitionParameters, GroupListStore> {

    public static final GroupListStoreFactory INSTANCE = new GroupListStoreFactory();

    GroupListStoreFactory() {
        super(2);
    }

    @Override
    public final GroupListStore invoke(Scope $this$factory, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$factory, "$this$factory");
        Intrinsics.checkNotNullParameter(it, "it");
        // Each call builds a new store but resolves the same ThreadsAPI single. Building the store
        // can therefore trigger ThreadsAPI, TierManager and Moshi on first use.
        return new GroupListStore((ThreadsAPI) $this$factory.get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null));
    }
}
