/*
 * Koin definition function for DataModule's LoginCoordinator single. It is built with no
 * dependencies.
 */
package app.di;

import app.login.LoginCoordinator;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class LoginCoordinatorFactory extends Lambda<LoginCoordinator> implements Function2<Scope, DefinitionParameters, LoginCoordinator> {

    public static final LoginCoordinatorFactory INSTANCE = new LoginCoordinatorFactory();

    LoginCoordinatorFactory() {
        super(2);
    }

    @Override
    public final LoginCoordinator invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both arguments are only null-checked; nothing is resolved from the scope.
        return new LoginCoordinator();
    }
}
