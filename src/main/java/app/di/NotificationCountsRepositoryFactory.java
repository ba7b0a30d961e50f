/*
 * Koin definition function for DataModule's NotificationCountsRepository single. It builds the
 * repository without reading anything from the scope.
 */
package app.di;

import app.notifications.ui.NotificationCountsRepository;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class NotificationCountsRepositoryFactory extends Lambda<NotificationCountsRepository> implements Function2<Scope, DefinitionParameters, NotificationCountsRepository> {

    public static final NotificationCountsRepositoryFactory INSTANCE = new NotificationCountsRepositoryFactory();

    NotificationCountsRepositoryFactory() {
        super(2);
    }

    @Override
    public final NotificationCountsRepository invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both arguments are null-checked only. There is no dependency lookup that could fail.
        return new NotificationCountsRepository();
    }
}
