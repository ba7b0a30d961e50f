/*
 * Supplies NodeRenderers' converter for unordered list items: each invoke constructs a new
 * UnorderedListConverter, which the lazy holder creates on first request and then reuses.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class UnorderedListRendererFactory extends Lambda<UnorderedListConverter> implements Function0<UnorderedListConverter> {
    public static final UnorderedListRendererFactory INSTANCE = new UnorderedListRendererFactory();

    @Override
    public final UnorderedListConverter invoke() {
        return new UnorderedListConverter();
    }

    UnorderedListRendererFactory() {
        super(0);
    }
}
