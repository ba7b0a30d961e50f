package app.di;

import app.richtext3.SpanStyler;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's SpanStyler. It reads nothing from the scope.
 */
final class SpanStylerFactory extends Lambda<SpanStyler> implements Function2<Scope, ParametersHolder, SpanStyler> {

    public static final SpanStylerFactory INSTANCE = new SpanStylerFactory();

    SpanStylerFactory() {
        super(2);
    }

    @Override
    public final SpanStyler invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and has no constructor arguments.
        return new SpanStyler();
    }
}
