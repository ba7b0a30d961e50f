/*
 * Initializer for NodeRenderers' link slot: each invoke returns a new LinkRenderer, kept by the
 * surrounding lazy after the first request.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class LinkRendererFactory extends Lambda<LinkRenderer> implements Function0<LinkRenderer> {
    public static final LinkRendererFactory INSTANCE = new LinkRendererFactory();

    @Override
    public final LinkRenderer invoke() {
        return new LinkRenderer();
    }

    LinkRendererFactory() {
        super(0);
    }
}
