/*
 * Lazy initializer for NodeRenderers' paragraph slot; each invoke constructs a ParagraphConverter,
 * so one is built per registry on first use.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class ParagraphRendererFactory extends Lambda<ParagraphConverter> implements Function0<ParagraphConverter> {
    public static final ParagraphRendererFactory INSTANCE = new ParagraphRendererFactory();

    @Override
    public final ParagraphConverter invoke() {
        return new ParagraphConverter();
    }

    ParagraphRendererFactory() {
        super(0);
    }
}
