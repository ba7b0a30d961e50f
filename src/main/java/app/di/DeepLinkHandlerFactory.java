/*
 * Koin definition function behind DataModule's Kind.Factory DeepLinkHandler entry, so it runs on
 * every lookup.
 */
package app.di;

import app.core.DeepLinkHandler;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class DeepLinkHandlerFactory extends Lambda<DeepLinkHandler> implements Function2<Scope, DefinitionParameters, DeepLinkHandler> {

    public static final DeepLinkHandlerFactory INSTANCE = new DeepLinkHandlerFactory();

    DeepLinkHandlerFactory() {
        super(2);
    }

    @Override
    public final DeepLinkHandler invoke(Scope $this$factory, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$factory, "$this$factory");
        Intrinsics.checkNotNullParameter(it, "it");
        // Each call returns a fresh handler with no constructor arguments.
        return new DeepLinkHandler();
    }
}
