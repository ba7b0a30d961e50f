/*
 * Koin definition function for the TabController single, which DataModule registers under its
 * qualifier and binds as TabResolver.
 */
package app.di;

import app.navigation.TabController;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class TabControllerFactory extends Lambda<TabController> implements Function2<Scope, DefinitionParameters, TabController> {

    public static final TabControllerFactory INSTANCE = new TabControllerFactory();

    TabControllerFactory() {
        super(2);
    }

    @Override
    public final TabController invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Takes nothing from the scope.
        return new TabController();
    }
}
