/*
 * Zero-argument lambda whose INSTANCE NodeRenderers wraps in LazyKt.lazy for attachment sets; each
 * invoke builds a fresh BlockNodeConverter, so the lazy creates one on first use.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class AttachmentSetRendererFactory extends Lambda<BlockNodeConverter> implements Function0<BlockNodeConverter> {
    public static final AttachmentSetRendererFactory INSTANCE = new AttachmentSetRendererFactory();

    @Override
    public final BlockNodeConverter invoke() {
        return new BlockNodeConverter();
    }

    AttachmentSetRendererFactory() {
        super(0);
    }
}
