package app.di;

import app.navigation.ModalController;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Backs the definition qualified "ModalActivity", which is also bound to TabResolver.
 */
final class ModalControllerFactory extends Lambda<ModalController> implements Function2<Scope, ParametersHolder, ModalController> {

    public static final ModalControllerFactory INSTANCE = new ModalControllerFactory();

    ModalControllerFactory() {
        super(2);
    }

    @Override
    public final ModalController invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Has no constructor arguments and reads nothing from the scope.
        return new ModalController();
    }
}
