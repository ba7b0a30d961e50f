/*
 * Supplies the code-block converter: NodeRenderers wraps this INSTANCE in a lazy, and each invoke
 * constructs a new CodeNodeConverter.
 */
package app.richtext2;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class CodeBlockRendererFactory extends Lambda<CodeNodeConverter> implements Function0<CodeNodeConverter> {
    public static final CodeBlockRendererFactory INSTANCE = new CodeBlockRendererFactory();

    @Override
    public final CodeNodeConverter invoke() {
        return new CodeNodeConverter();
    }

    CodeBlockRendererFactory() {
        super(0);
    }
}
