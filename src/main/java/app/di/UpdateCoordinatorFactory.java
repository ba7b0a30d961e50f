/*
 * Koin definition function for DataModule's UpdateCoordinator single, created with no
 * dependencies.
 */
package app.di;

import app.core.UpdateCoordinator;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class UpdateCoordinatorFactory extends Lambda<UpdateCoordinator> implements Function2<Scope, DefinitionParameters, UpdateCoordinator> {

    public static final UpdateCoordinatorFactory INSTANCE = new UpdateCoordinatorFactory();

    UpdateCoordinatorFactory() {
        super(2);
    }

    @Override
    public final UpdateCoordinator invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both arguments are only null-checked.
        return new UpdateCoordinator();
    }
}
