/*
 * Fallback converter between format Nodes and spannable text, used by NodeRenderers when no
 * dedicated renderer fits. decodeNode converts the child nodes, then styles the whole result as a
 * block or inline span through a SpanStyler fetched lazily from Koin; encodeSpan rebuilds a Node
 * from the span's own node and block types with empty data.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

import app.format.node.FormatNode;
import app.richtext3.BlockStyle;
import app.richtext3.SpanStyler;
import app.richtext3.Style;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class BlockSpanRenderer extends SpanNodeConverter implements KoinComponent {
    private final String newline = "\n";
    /**
     * SYNCHRONIZED lazy, so the SpanStyler is looked up in Koin on the first decode rather than at
     * construction, then reused.
     */
    private final Lazy spanHelper = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new BlockSpanRendererKoinLazy(this, null, null));

    private final SpanStyler getSpanHelper() {
        return (SpanStyler)this.spanHelper.getValue();
    }

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");
        SpannableStringBuilder spannableText = this.convertNodes(node.getNodes());
        // Without a block type the child text comes back unstyled, and so does any node type other
        // than BLOCK or INLINE, such as TEXT.
        if (node.getBlockType() != null) {
            if (node.getNodeType() == NodeType.BLOCK) {
                this.getSpanHelper().applyStyle(spannableText, BlockStyle.factory.create(node.getBlockType()), 0, spannableText.length(), 33);
            } else if (node.getNodeType() == NodeType.INLINE) {
                this.getSpanHelper().applyStyle(spannableText, new Style.DefaultInlineNodeStyle(node.getBlockType()), 0, spannableText.length(), 33);
            }
        }

        return spannableText;
    }

    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");
        // Children come from toNodes over the span's contents; data is left empty because this
        // fallback keeps no attributes.
        return new Node(span.getNodeType(), span.getBlockType(), new Node.Data(), this.toNodes(span, contents), null, null);
    }

    @Override
    public String getDefaultText() {
        return this.newline;
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
