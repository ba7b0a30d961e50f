/*
 * Zero-argument lambda NodeRenderers passes to LazyKt.lazy for TEXT nodes; each invoke returns a
 * new TextConverter, reused after the first request.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class TextRendererFactory extends Lambda<TextConverter> implements Function0<TextConverter> {
    public static final TextRendererFactory INSTANCE = new TextRendererFactory();

    @Override
    public final TextConverter invoke() {
        return new TextConverter();
    }

    TextRendererFactory() {
        super(0);
    }
}
