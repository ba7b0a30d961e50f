package app.di;

import app.core.ScreenshotObserver;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's ScreenshotObserver. It needs no other definition from the scope.
 */
final class ScreenshotObserverFactory extends Lambda<ScreenshotObserver> implements Function2<Scope, ParametersHolder, ScreenshotObserver> {

    public static final ScreenshotObserverFactory INSTANCE = new ScreenshotObserverFactory();

    ScreenshotObserverFactory() {
        super(2);
    }

    @Override
    public final ScreenshotObserver invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Registered as Kind.Single and built with no arguments.
        return new ScreenshotObserver();
    }
}
