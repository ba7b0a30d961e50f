package app.di;

import app.core.PermissionHandler;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's PermissionHandler. It reads nothing from the scope.
 */
final class PermissionHandlerFactory extends Lambda<PermissionHandler> implements Function2<Scope, ParametersHolder, PermissionHandler> {

    public static final PermissionHandlerFactory INSTANCE = new PermissionHandlerFactory();

    PermissionHandlerFactory() {
        super(2);
    }

    @Override
    public final PermissionHandler invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and is built with no constructor arguments.
        return new PermissionHandler();
    }
}
