package app.di;

import app.richtext.RichTextCodec;

import functions.Function2;

import parameter.ParametersHolder;

import scope.Scope;

import util.core.Intrinsics;
import util.core.Lambda;

/**
 * Factory for DataModule's RichTextCodec. It reads nothing from the scope.
 */
final class RichTextCodecFactory extends Lambda<RichTextCodec> implements Function2<Scope, ParametersHolder, RichTextCodec> {

    public static final RichTextCodecFactory INSTANCE = new RichTextCodecFactory();

    RichTextCodecFactory() {
        super(2);
    }

    @Override
    public final RichTextCodec invoke(Scope $this$single, ParametersHolder it) {
        Intrinsics.checkNotNullParameter($this$single, "$this$single");
        Intrinsics.checkNotNullParameter(it, "it");
        // Backs a Kind.Single definition and has no constructor arguments.
        return new RichTextCodec();
    }
}
