/*
 * Koin definition function for DataModule's PermissionHandler single. It is created with no
 * dependencies.
 */
package app.di;

import app.core.PermissionHandler;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class PermissionHandlerFactory extends Lambda<PermissionHandler> implements Function2<Scope, DefinitionParameters, PermissionHandler> {

    public static final PermissionHandlerFactory INSTANCE = new PermissionHandlerFactory();

    PermissionHandlerFactory() {
        super(2);
    }

    @Override
    public final PermissionHandler invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The scope and parameters are only null-checked.
        return new PermissionHandler();
    }
}
