/*
 * Zero-argument lambda used by NodeRenderers as the lazy initializer for horizontal rules; each
 * invoke constructs a HorizontalRuleRenderer, whose SpanStyler is itself resolved lazily.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class HorizontalRuleRendererFactory extends Lambda<HorizontalRuleRenderer> implements Function0<HorizontalRuleRenderer> {
    public static final HorizontalRuleRendererFactory INSTANCE = new HorizontalRuleRendererFactory();

    @Override
    public final HorizontalRuleRenderer invoke() {
        return new HorizontalRuleRenderer();
    }

    HorizontalRuleRendererFactory() {
        super(0);
    }
}
