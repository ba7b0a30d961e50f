package app.di;

import app.notifications.ui.NotificationCountsRepository;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's NotificationCountsRepository. It reads nothing from the scope.
 */
final class NotificationCountsRepositoryFactory extends Lambda<NotificationCountsRepository> implements Function2<Scope, ParametersHolder, NotificationCountsRepository> {

    public static final NotificationCountsRepositoryFactory INSTANCE = new NotificationCountsRepositoryFactory();

    NotificationCountsRepositoryFactory() {
        super(2);
    }

    @Override
    public final NotificationCountsRepository invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and is built with no constructor arguments.
        return new NotificationCountsRepository();
    }
}
