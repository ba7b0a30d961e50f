/*
 * Converts ordered list item nodes to and from spannable text. Decoding renders the child nodes
 * through the inherited convertNodes and lays one OrderedListStyle span over the whole result.
 * Encoding splits the contents into child nodes through toNodes and reads ordinal, depth and start
 * value back from the first OrderedListStyle found in the contents. The SpanStyler used for both
 * directions is resolved from Koin on first use.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.FormatNode;
import app.format.node.OrderedListBlockSpan;
import app.richtext3.BlockStyle;
import app.richtext3.SpanStyler;
import app.richtext3.Style;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType;
import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;

import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import java.util.Iterator;
import java.util.List;

public final class OrderedListConverter extends SpanNodeConverter implements KoinComponent {
    /**
     * Resolved once from the Koin root scope on first access; SYNCHRONIZED mode makes concurrent
     * first calls share one instance.
     */
    private final Lazy<Object> renderer;

    public OrderedListConverter() {
        super();
        this.renderer = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return getKoin().getScopeRegistry().getRootScope().get(
                        Reflection.getOrCreateKotlinClass(SpanStyler.class), null, null
                );
            }
        });
    }

    private final SpanStyler getRenderer() {
        return (SpanStyler) renderer.getValue();
    }

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");
        Node.Data data = node.getData();
        int depth = 1;
        int listOrdinal;
        Integer ordinal;
        if (data != null && (ordinal = data.getListOrdinal()) != null) {
            listOrdinal = ordinal;
        } else {
            listOrdinal = 1;
        }
        Node.Data depthData = node.getData();
        if (depthData != null) {
            Integer nodeDepth = depthData.getDepth();
            if (nodeDepth != null) {
                depth = nodeDepth;
            }
        }

        // Children are decoded first so the list style can cover their full joined text, from 0 to
        // result.length().
        SpannableStringBuilder result = convertNodes(node.getNodes());
        Node.Data startData = node.getData();
        this.getRenderer().addStyleSpan(result, new BlockStyle.OrderedListStyle(listOrdinal, depth, startData == null ? null : startData.getStartValue()), 0, result.length(), 33);

        return result;
    }

    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");
        List<Node> nodes = toNodes((OrderedListBlockSpan) span, contents);
        Iterator<Style> iterator = this.getRenderer().getStylesInRange(contents, 0, contents.length()).iterator();

        // Each pass either skips a non-matching style with continue or falls through to the
        // return, so the loop never builds more than one node.
        while (true) {
            // Looks for the first style whose class is exactly OrderedListStyle
            Object style;
            if (iterator.hasNext()) {
                style = iterator.next();
                if (!Intrinsics.areEqual(((Style) style).getClass(), BlockStyle.OrderedListStyle.class)) {
                    continue;
                }
            } else {
                style = null;
            }

            if (!(style instanceof BlockStyle.OrderedListStyle)) {
                style = null;
            }

            BlockStyle.OrderedListStyle orderedStyle = (BlockStyle.OrderedListStyle) (style);

            // Without a matching style the start value, depth and ordinal are all null, unlike
            // decodeNode, which substitutes 1 for depth and ordinal.
            final Node.Data data = new Node.Data(
                    null,
                    DiffDocumentDeltaType.NONE,
                    orderedStyle != null ? orderedStyle.getStartValue() : null,
                    orderedStyle != null ? Integer.valueOf(orderedStyle.getDepth()) : null,
                    orderedStyle != null ? Integer.valueOf(orderedStyle.getListOrdinal()) : null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            return new Node(
                    NodeType.BLOCK,
                    BlockType.ORDERED_LIST_ITEM,
                    data,
                    nodes,
                    null,
                    null);
        }
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
