package app.di;

import app.core.DeepLinkHandler;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Backs one of DataModule's Kind.Factory definitions, unlike most factories here.
 */
final class DeepLinkHandlerFactory extends Lambda<DeepLinkHandler> implements Function2<Scope, ParametersHolder, DeepLinkHandler> {

    public static final DeepLinkHandlerFactory INSTANCE = new DeepLinkHandlerFactory();

    DeepLinkHandlerFactory() {
        super(2);
    }

    @Override
    public final DeepLinkHandler invoke(Scope $this$factory, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$factory, "$this$factory");
        Intrinsics.checkNotNullParameter(it, "it");
        // Reads nothing from the scope and has no constructor arguments.
        return new DeepLinkHandler();
    }
}
