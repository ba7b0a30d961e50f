package app.di;

import app.login.LoginCoordinator;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's LoginCoordinator. It takes nothing from the scope.
 */
final class LoginCoordinatorFactory extends Lambda<LoginCoordinator> implements Function2<Scope, ParametersHolder, LoginCoordinator> {

    public static final LoginCoordinatorFactory INSTANCE = new LoginCoordinatorFactory();

    LoginCoordinatorFactory() {
        super(2);
    }

    @Override
    public final LoginCoordinator invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and is built with no constructor arguments.
        return new LoginCoordinator();
    }
}
