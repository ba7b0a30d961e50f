/*
 * Converts a code block node into a one-character spannable carrying a CodeBlock widget, and
 * converts it back. decodeNode renders the child nodes into the widget's content and records their
 * count, language and delta action. encodeSpan reads that content, keeps only spans whose block
 * type is CODE, and encodes the text under each one with the encoder the provider picks for that
 * span. Styling comes from a SpanStyler that is resolved lazily from Koin.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.BlockItem;
import app.format.node.FormatNode;
import app.format.node.WidgetNode;
import app.richtext.SpanExtractor;
import app.richtext3.BlockStyle;
import app.richtext3.SpanStyler;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType;
import com.zentelor.android.data.threadformat.Node;

import kotlin.Lazy;
import kotlin.LazyKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

/**
 * Maps code block nodes to and from their code block widget span.
 */
public final class CodeNodeConverter extends SpanNodeConverter implements KoinComponent {
    private final Lazy rendererLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
        @Override
        public final Object invoke() {
            return CodeNodeConverter.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SpanStyler.class), null, null);
        }
    });

    /**
     * Returned by getDefaultText as this converter's default text.
     */
    private final String separator = "\n";

    private final SpanStyler getRenderer() {
        return (SpanStyler) rendererLazy.getValue();
    }

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");
        // The children are rendered into one spannable, which becomes the widget's content and not
        // visible text.
        SpannableStringBuilder codeContent = convertNodes(node.getNodes());
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
        // The line count is the number of child nodes, or 0 when there is no list. The language is
        // null without data, and the delta action falls back to NONE.
        BlockItem.CodeBlock codeBlock = new BlockItem.CodeBlock(codeContent, node.getNodes() == null ? 0 :
                node.getNodes().size(), node.getData() == null ? null : node.getData().getLanguage(),
                node.getData() == null || node.getData().getDeltaAction() == null ?
                        DiffDocumentDeltaType.NONE : node.getData().getDeltaAction());
        SpanExtractor.withSpan$default(spannableStringBuilder, BlockItem.Companion.create(codeBlock), 0, 0, 6, null);
        // Flag 33 is SPAN_EXCLUSIVE_EXCLUSIVE, over the single placeholder character.
        getRenderer().applyStyle(spannableStringBuilder, BlockStyle.OtherBlockStyle.instance, 0, spannableStringBuilder.length(), 33);
        return spannableStringBuilder;
    }

    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");

        WidgetNode widgetNode = (WidgetNode) span;
        BlockItem.CodeBlock codeBlock = (BlockItem.CodeBlock) widgetNode.getWidget();
        List childNodes = new ArrayList<>();
        // The widget content must be a SpannableStringBuilder for this cast to succeed.
        SpannableStringBuilder childContent = (SpannableStringBuilder) codeBlock.getContent();
        Object[] spans = childContent.getSpans(0, childContent.length(), FormatNode.class);
        Intrinsics.checkNotNullExpressionValue(spans, "childContent\n            .getSpans(0, childContent.length, NodeSpan::class.java)");

        List codeBlocks = new ArrayList();
        for (Object element : spans) {
            // Spans of any other block type in the content are skipped and produce no child node.
            if (((FormatNode) element).getBlockType() == BlockType.CODE) {
                codeBlocks.add(element);
            }
        }

        // One child node is produced per CODE span, in getSpans order. For example, content
        // holding two CODE spans yields two child nodes.
        for (FormatNode codeSpan : (Iterable<FormatNode>) codeBlocks) {
            SpannableStringBuilder childContentCopy = SpanExtractor.extract(childContent,
                    childContent.getSpanStart(codeSpan), childContent.getSpanEnd(codeSpan));
            // The span is removed from its copied slice so that the slice handed to the encoder no
            // longer carries it.
            childContentCopy.removeSpan(codeSpan);
            NodeEncoder.EncoderProvider encoderProvider = getEncoderProvider();
            Intrinsics.checkNotNullExpressionValue(codeSpan, "codeSpan");
            childNodes.add(encoderProvider.createEncoder(codeSpan).encodeSpan(codeSpan, childContentCopy));
        }

        // Only the language is stored in the block's data, and the delta action is reset to NONE.
        Node.Data metaData = new Node.Data(null, DiffDocumentDeltaType.NONE, null, null, null,
                null, null, null, null, null, null, codeBlock.getLanguage());
        return new Node(widgetNode.getNodeType(), widgetNode.getBlockType(), metaData, childNodes, null, null);
    }

    @Override
    public String getDefaultText() { return separator; }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
