/*
 * Converts unordered list item nodes to and from spannable text. Decoding joins the decoded
 * children and covers them with an UnorderedListStyle that carries the item depth. Encoding splits
 * the contents into child nodes and stores the list span's level as the node depth. The SpanStyler
 * is looked up lazily from Koin.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.FormatNode;
import app.format.node.UnorderedListBlockSpan;
import app.richtext3.BlockStyle;
import app.richtext3.SpanStyler;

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

import java.util.List;

public final class UnorderedListConverter extends SpanNodeConverter implements KoinComponent {
    private final Lazy<Object> renderer;

    public UnorderedListConverter() {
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

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");

        Node.Data data = node.getData();
        int depth = 1;
        if (data != null) {
            Integer nodeDepth = data.getDepth();
            if (nodeDepth != null) {
                depth = nodeDepth;
            }
        }

        SpannableStringBuilder result = convertNodes(node.getNodes());
        this.getRenderer().addStyleSpan(result, new BlockStyle.UnorderedListStyle(depth), 0, result.length(), 33);
        return result;
    }

    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");

        UnorderedListBlockSpan listSpan = (UnorderedListBlockSpan) span;
        List<Node> nodes = toNodes(listSpan, contents);

        // Only the depth position is filled with a value, next to the NONE delta type; the start
        // value, list ordinal and every other optional field stay null.
        final Node.Data data = new Node.Data(
                null,
                DiffDocumentDeltaType.NONE,
                null,
                Integer.valueOf(listSpan.getLevel()),
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null);

        return new Node(
                NodeType.BLOCK, // nodeType
                BlockType.UNORDERED_LIST_ITEM, // blockType
                data, // data
                nodes, // nodes
                null, // text
                null // marks
        );
    }

    private SpanStyler getRenderer() {
        return (SpanStyler) this.renderer.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
