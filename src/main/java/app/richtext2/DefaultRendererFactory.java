/*
 * Zero-argument lambda behind NodeRenderers' fallback slot; each invoke returns a new
 * BlockSpanRenderer, which the lazy holder keeps after the first call.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class DefaultRendererFactory extends Lambda<BlockSpanRenderer> implements Function0<BlockSpanRenderer> {
    public static final DefaultRendererFactory INSTANCE = new DefaultRendererFactory();

    @Override
    public final BlockSpanRenderer invoke() {
        return new BlockSpanRenderer();
    }

    DefaultRendererFactory() {
        super(0);
    }
}
