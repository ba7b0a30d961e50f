package app.di;

import app.cache.NotificationStore;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's NotificationStore. It takes nothing from the scope.
 */
final class NotificationStoreFactory extends Lambda<NotificationStore> implements Function2<Scope, ParametersHolder, NotificationStore> {

    public static final NotificationStoreFactory INSTANCE = new NotificationStoreFactory();

    NotificationStoreFactory() {
        super(2);
    }

    @Override
    public final NotificationStore invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and has no constructor arguments.
        return new NotificationStore();
    }
}
