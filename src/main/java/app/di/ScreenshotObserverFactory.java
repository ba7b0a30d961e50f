/*
 * Koin definition function for the ScreenshotObserver single. It constructs the observer without
 * reading the scope.
 */
package app.di;

import app.core.ScreenshotObserver;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class ScreenshotObserverFactory extends Lambda<ScreenshotObserver> implements Function2<Scope, DefinitionParameters, ScreenshotObserver> {

    public static final ScreenshotObserverFactory INSTANCE = new ScreenshotObserverFactory();

    ScreenshotObserverFactory() {
        super(2);
    }

    @Override
    public final ScreenshotObserver invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Runs at most once per started Koin, because DataModule registers it as Kind.Single.
        return new ScreenshotObserver();
    }
}
