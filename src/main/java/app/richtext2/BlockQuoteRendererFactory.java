/*
 * Zero-argument lambda that NodeRenderers passes to LazyKt.lazy for block quotes; every invoke
 * returns a new ListNodeConverter, which the lazy then keeps.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class BlockQuoteRendererFactory extends Lambda<ListNodeConverter> implements Function0<ListNodeConverter> {
    public static final BlockQuoteRendererFactory INSTANCE = new BlockQuoteRendererFactory();

    @Override
    public final ListNodeConverter invoke() {
        return new ListNodeConverter();
    }

    BlockQuoteRendererFactory() {
        super(0);
    }
}
