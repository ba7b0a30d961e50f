/*
 * Builds a new HeadingRenderer on each invoke; NodeRenderers hands this INSTANCE to LazyKt.lazy so
 * all three heading levels share one renderer per registry.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HeadingRendererFactory extends Lambda<HeadingRenderer> implements Function0<HeadingRenderer> {
    public static final HeadingRendererFactory INSTANCE = new HeadingRendererFactory();

    @Override
    public final HeadingRenderer invoke() {
        return new HeadingRenderer();
    }

    HeadingRendererFactory() {
        super(0);
    }
}
