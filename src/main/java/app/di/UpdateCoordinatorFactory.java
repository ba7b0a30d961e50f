package app.di;

import app.core.UpdateCoordinator;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's UpdateCoordinator. It takes nothing from the scope.
 */
final class UpdateCoordinatorFactory extends Lambda<UpdateCoordinator> implements Function2<Scope, ParametersHolder, UpdateCoordinator> {

    public static final UpdateCoordinatorFactory INSTANCE = new UpdateCoordinatorFactory();

    UpdateCoordinatorFactory() {
        super(2);
    }

    @Override
    public final UpdateCoordinator invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and is built with no constructor arguments.
        return new UpdateCoordinator();
    }
}
