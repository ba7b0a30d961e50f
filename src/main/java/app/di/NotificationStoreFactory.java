/*
 * Koin definition function for the NotificationStore single, constructed with no inputs.
 */
package app.di;

import app.cache.NotificationStore;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NotificationStoreFactory extends Lambda<NotificationStore> implements Function2<Scope, DefinitionParameters, NotificationStore> {

    public static final NotificationStoreFactory INSTANCE = new NotificationStoreFactory();

    NotificationStoreFactory() {
        super(2);
    }

    @Override
    public final NotificationStore invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Runs at most once per started Koin, since DataModule registers this as Kind.Single.
        return new NotificationStore();
    }
}
