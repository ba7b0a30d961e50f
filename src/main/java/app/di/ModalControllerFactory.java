/*
 * Koin definition function for the ModalController single that DataModule registers under its
 * qualifier and binds as TabResolver.
 */
package app.di;

import app.navigation.ModalController;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ModalControllerFactory extends Lambda<ModalController> implements Function2<Scope, DefinitionParameters, ModalController> {

    public static final ModalControllerFactory INSTANCE = new ModalControllerFactory();

    ModalControllerFactory() {
        super(2);
    }

    @Override
    public final ModalController invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Takes nothing from the scope.
        return new ModalController();
    }
}
