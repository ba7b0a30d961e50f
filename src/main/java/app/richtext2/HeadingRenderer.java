/*
 * Converts heading blocks between Nodes and spannable text. decodeNode renders the children,
 * chooses a heading style for H1, H2 or H3 and a default block style for anything else, and
 * applies it over the whole text through a SpanStyler resolved lazily from Koin; encodeSpan
 * expects a BlockTypeSpan and rebuilds a BLOCK node with the children from toNodes.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

import app.format.node.FormatNode;
import app.richtext3.BlockStyle;
import app.richtext3.SpanStyler;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class HeadingRenderer extends SpanNodeConverter implements KoinComponent {
    private final Lazy spanHelper;

    private final SpanStyler getSpanHelper() {
        return (SpanStyler)this.spanHelper.getValue();
    }

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");
        SpannableStringBuilder spannableText = this.convertNodes(node.getNodes());
        BlockType blockType = node.getBlockType();
        BlockStyle style;
        if (blockType == BlockType.H1) {
            style = BlockStyle.Heading1Style.instance;
        } else if (blockType == BlockType.H2) {
            style = BlockStyle.Heading2Style.instance;
        } else if (blockType == BlockType.H3) {
            style = BlockStyle.Heading3Style.instance;
        } else {
            // Other types keep their own DefaultBlockStyle; a null type becomes BlockType.OTHER so
            // the style always has one.
            BlockType otherType = node.getBlockType();
            if (otherType == null) {
                otherType = BlockType.OTHER;
            }

            style = new BlockStyle.DefaultBlockStyle(otherType);
        }

        this.getSpanHelper().applyStyle(spannableText, style, 0, spannableText.length(), 33);
        return spannableText;
    }

    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");
        // NodeRenderers sends BLOCK spans of type H1 to H3 here; a span of another class fails
        // this cast with ClassCastException.
        BlockTypeSpan blockSpan = (BlockTypeSpan)span;
        // Node type is fixed at BLOCK rather than read from the span.
        return new Node(NodeType.BLOCK, blockSpan.getBlockType(), new Node.Data(), this.toNodes(blockSpan, contents), null, null);
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }

    public HeadingRenderer() {
        this.spanHelper = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new HeadingRendererKoinLazy(this, null, null));
    }
}
