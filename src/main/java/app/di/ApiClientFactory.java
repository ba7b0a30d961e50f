package app.di;

import app.api.ThreadsAPI;
import app.groups.GroupListStore;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;
import util.core.Reflection;

/**
 * Builds GroupListStore for a Kind.Factory definition in DataModule.
 */
final class ApiClientFactory extends Lambda<GroupListStore> implements Function2<Scope, ParametersHolder, GroupListStore> {

    public static final ApiClientFactory INSTANCE = new ApiClientFactory();

    ApiClientFactory() {
        super(2);
    }

    @Override
    public final GroupListStore invoke(Scope $this$factory, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$factory, "$this$factory");
        Intrinsics.checkNotNullParameter(it, "it");
        // Looks up ThreadsAPI from the scope on every run, so that definition must stay
        // registered.
        return new GroupListStore((ThreadsAPI) $this$factory.get(Reflection.getOrCreateKotlinClass(ThreadsAPI.class), null, null));
    }
}
