package app.di;

import app.navigation.TabController;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Backs the definition qualified "MainTabActivity", which is also bound to TabResolver.
 */
final class TabControllerFactory extends Lambda<TabController> implements Function2<Scope, ParametersHolder, TabController> {

    public static final TabControllerFactory INSTANCE = new TabControllerFactory();

    TabControllerFactory() {
        super(2);
    }

    @Override
    public final TabController invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Has no constructor arguments and reads nothing from the scope.
        return new TabController();
    }
}
