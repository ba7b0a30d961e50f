/*
 * Converts paragraph block nodes to and from spannable text. Decoding joins the decoded children
 * and covers them with the shared ParagraphStyle instance. Encoding turns the span-marked regions
 * of the contents into child nodes and wraps them in a PARAGRAPH block node. The SpanStyler comes
 * lazily from the Koin root scope.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.FormatNode;
import app.richtext3.BlockStyle;
import app.richtext3.SpanStyler;

import com.zentelor.android.data.threadformat.BlockType;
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

public final class ParagraphConverter extends SpanNodeConverter implements KoinComponent {
    /**
     * Fetched once from Koin on first use and shared by decoding and encoding.
     */
    private final Lazy<Object> renderer;

    public ParagraphConverter() {
        super();
        this.renderer = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<Object>() {
            @Override
            public final Object invoke() {
                return getKoin().getScopeRegistry().getRootScope().get(
                        Reflection.getOrCreateKotlinClass(SpanStyler.class), null, null);

            }
        });
    }

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");
        SpannableStringBuilder result = convertNodes(node.getNodes());

        this.getRenderer().addStyleSpan(
                result,
                BlockStyle.ParagraphStyle.instance,
                0,
                result.length(),
                33
        );
        return result;
    }

    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        // The span must be a ParagraphSpan or the cast throws; the resulting node carries a
        // default Node.Data with no list fields.
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");
        List<Node> nodes = toNodes((ParagraphSpan) span, contents);

        return new Node(
                NodeType.BLOCK,
                BlockType.PARAGRAPH,
                new Node.Data(),
                nodes,
                null,
                null);
    }

    private SpanStyler getRenderer() {
        return (SpanStyler) this.renderer.getValue();
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
