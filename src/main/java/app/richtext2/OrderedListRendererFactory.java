/*
 * Zero-argument lambda that NodeRenderers wraps in LazyKt.lazy for ordered list items; every
 * invoke constructs a new OrderedListConverter, created only on first request.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class OrderedListRendererFactory extends Lambda<OrderedListConverter> implements Function0<OrderedListConverter> {
    public static final OrderedListRendererFactory INSTANCE = new OrderedListRendererFactory();

    @Override
    public final OrderedListConverter invoke() {
        return new OrderedListConverter();
    }

    OrderedListRendererFactory() {
        super(0);
    }
}
