/*
 * Koin definition function for DataModule's SpanStyler single, built with no dependencies.
 */
package app.di;

import app.richtext3.SpanStyler;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class SpanStylerFactory extends Lambda<SpanStyler> implements Function2<Scope, DefinitionParameters, SpanStyler> {

    public static final SpanStylerFactory INSTANCE = new SpanStylerFactory();

    SpanStylerFactory() {
        super(2);
    }

    @Override
    public final SpanStyler invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Both arguments are only null-checked.
        return new SpanStyler();
    }
}
