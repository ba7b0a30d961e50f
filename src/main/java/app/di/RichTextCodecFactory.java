/*
 * Koin definition function for DataModule's RichTextCodec single, created with no inputs.
 */
package app.di;

import app.richtext.RichTextCodec;

import kotlin.jvm.functions.Function2;

import org.koin.core.parameter.DefinitionParameters;

import org.koin.core.scope.Scope;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

final class RichTextCodecFactory extends Lambda<RichTextCodec> implements Function2<Scope, DefinitionParameters, RichTextCodec> {

    public static final RichTextCodecFactory INSTANCE = new RichTextCodecFactory();

    RichTextCodecFactory() {
        super(2);
    }

    @Override
    public final RichTextCodec invoke(Scope $this$single, DefinitionParameters it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // The scope and parameters are only null-checked.
        return new RichTextCodec();
    }
}
