/*
 * Converts a quote block node into styled text and back. decodeNode renders the children and
 * styles the whole result with a QuoteBlockStyle carrying the node's delta action. encodeSpan
 * walks the contents in runs split at BlockNode span boundaries and encodes every BlockNode in
 * each run, except the quote span itself, as a child node.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.BlockNode;
import app.format.node.FormatNode;
import app.format.node.QuoteBlockSpan;
import app.richtext.SpanExtractor;
import app.richtext3.QuoteBlockStyle;
import app.richtext3.SpanStyler;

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
 * Maps the Quote block node to Quote block style node
 */
public final class ListNodeConverter extends SpanNodeConverter implements KoinComponent {

    private final Lazy rendererLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
        @Override
        public final Object invoke() {
            return ListNodeConverter.this.getKoin().getScopeRegistry().getRootScope().get(
                    Reflection.getOrCreateKotlinClass(SpanStyler.class), null, null);
        }
    });

    private final String separator = "\n";

    private final SpanStyler getRenderer() {
        return (SpanStyler) rendererLazy.getValue();
    }

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");
        SpannableStringBuilder childContent = SpanExtractor.asSpannable(convertNodes(node.getNodes()));
        // The quote style covers the entire child text (0 to length) with flag 33,
        // SPAN_EXCLUSIVE_EXCLUSIVE. The delta action falls back to NONE when data or action is
        // missing.
        getRenderer().applyStyle(childContent, new QuoteBlockStyle(node.getData() == null || node.getData().getDeltaAction() == null
                        ? DiffDocumentDeltaType.NONE : node.getData().getDeltaAction()), 0, childContent.length(), 33);
        return childContent;
    }


    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");

        // The span must be a QuoteBlockSpan, or this cast throws ClassCastException.
        QuoteBlockSpan quoteSpan = (QuoteBlockSpan) span;
        List childBlocks = new ArrayList<>();
        int index = 0;
        while (index < contents.length()) {
            // nextSpanTransition gives the next offset where a BlockNode starts or ends, or the
            // length if there is none. Each pass therefore covers a run with a fixed set of
            // BlockNodes. For example, length 10 with blocks over 0–4 and 4–10 gives runs [0,4)
            // and [4,10).
            int nextSpan = contents.nextSpanTransition(index, contents.length(), BlockNode.class);

            BlockNode[] subSpans = (BlockNode[]) contents.getSpans(index, nextSpan, BlockNode.class);
            // Every block span found in this run receives this same extracted copy.
            SpannableStringBuilder child = SpanExtractor.extract(contents, index, nextSpan);
            BlockNode[] blockNodeArray = subSpans;
            int i = 0;
            int count = subSpans.length;
            while (i < count) {
                BlockNode blockSpan = blockNodeArray[i];

                // The quote's own span covers the whole contents, so it is skipped and only the
                // blocks inside it become children.
                if (!Intrinsics.areEqual(blockSpan, quoteSpan)) {
                    child.removeSpan(blockSpan);
                    NodeEncoder.EncoderProvider encoderProvider = getEncoderProvider();
                    Intrinsics.checkNotNullExpressionValue(blockSpan, "blockSpan");
                    childBlocks.add(encoderProvider.createEncoder(blockSpan).encodeSpan(blockSpan, child));
                }
                ++i;
            }
            index = nextSpan;
        }

        // The quote node gets empty data, so the delta action read in decodeNode is not written
        // back.
        return new Node(quoteSpan.getNodeType(), quoteSpan.getBlockType(),
                new Node.Data(), childBlocks, null, null);
    }

    @Override
    public String getDefaultText() { return separator; }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
