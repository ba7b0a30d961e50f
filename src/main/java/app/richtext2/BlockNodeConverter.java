/*
 * Turns an attachment-set block node into a one-character spannable that carries a widget span,
 * and turns that widget span back into a block node. decodeNode reads the title, description and
 * delta action from the node's data and builds one AttachmentInfo per child node. encodeSpan walks
 * the block's attachments and rebuilds one ATTACHMENT child node per entry. The span styler is
 * fetched from the Koin root scope on first use and reused by later decodes.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.BlockItem;
import app.format.node.BlockWidgetNode;
import app.format.node.FormatNode;
import app.format.node.WidgetNode;
import app.richtext.NodesKt;
import app.richtext.SpanExtractor;
import app.richtext3.BlockStyle;
import app.richtext3.SpanStyler;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType;
import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.List;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.jvm.functions.Function0;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

/**
 * Converts attachment set block nodes to and from their widget spans.
 */
public final class BlockNodeConverter extends SpanNodeConverter implements KoinComponent {
    /**
     * Synchronized lazy resolution means the first call on any thread looks up the SpanStyler, and
     * every later call gets that same instance.
     */
    private final Lazy rendererLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0() {
        @Override
        public final Object invoke() {
            return BlockNodeConverter.this.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SpanStyler.class), null, null);
        }
    });

    private final SpanStyler getRenderer() {
        return (SpanStyler) rendererLazy.getValue();
    }

    @Override
    public SpannableStringBuilder decodeNode(Node node) {
        Intrinsics.checkNotNullParameter(node, "node");
        // The single space is the placeholder character that the widget span and the block style
        // are attached to.
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(" ");
        String title = node.getData() == null ? null : node.getData().getTitle();
        String description = node.getData() == null ? null : node.getData().getDescription();
        Iterable childNodes = node.getNodes();
        List attachments = null;
        if (childNodes != null) {
            ArrayList destination = new ArrayList(CollectionsKt.collectionSizeOrDefault(childNodes, 10));
            for (Object item : childNodes) {
                Node it = (Node) item;
                // Each child gives its own uid, title and file ID. A child with no data gives an
                // AttachmentInfo whose fields are all null.
                destination.add(new AttachmentInfo(it.getData() == null ? null : it.getData().getUid(), it.getData() == null ? null : it.getData().getTitle(), it.getData() == null ? null : it.getData().getFileID(), null));
            }
            attachments = destination;
        }
        // A node with no child list decodes to an empty attachment list, never null.
        if (attachments == null) {
            attachments = CollectionsKt.emptyList();
        }
        // A node with no data, or data without a delta action, falls back to
        // DiffDocumentDeltaType.NONE.
        BlockItem.AttachmentSetBlock attachmentSetBlock = new BlockItem.AttachmentSetBlock(title, description,
                attachments, node.getData() == null || node.getData().getDeltaAction() == null
                ? DiffDocumentDeltaType.NONE : node.getData().getDeltaAction());
        // The two zeros are unused positions; the 6 marks them so the helper applies its own
        // defaults.
        SpanExtractor.withSpan$default(spannableStringBuilder, new BlockWidgetNode(attachmentSetBlock), 0, 0, 6, null);
        // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, applied over the whole placeholder (0 to 1).
        getRenderer().applyStyle(spannableStringBuilder, BlockStyle.OtherBlockStyle.instance, 0, spannableStringBuilder.length(), 33);
        return spannableStringBuilder;
    }

    @Override
    public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(span, "span");
        Intrinsics.checkNotNullParameter(contents, "contents");

        // The span must be a WidgetNode holding an AttachmentSetBlock, or these casts throw
        // ClassCastException. The contents argument is checked but not read.
        WidgetNode widgetNode = (WidgetNode) span;
        BlockItem.AttachmentSetBlock attachmentSetBlock = (BlockItem.AttachmentSetBlock) widgetNode.getWidget();
        // The block-level data keeps only the block's source URL and alt text, and the delta
        // action is reset to NONE.
        Node.Data metaData = new Node.Data(null, DiffDocumentDeltaType.NONE, null, null, null,
                null, null, null, attachmentSetBlock.getSourceUrl(), null,
                attachmentSetBlock.getAltText(), null);

        List attachments = new ArrayList();
        Iterable attachmentInfos = attachmentSetBlock.getAttachments();
        for (Object item : attachmentInfos) {
            AttachmentInfo it = (AttachmentInfo) item;
            // Each attachment becomes a BLOCK/ATTACHMENT node with its uid, title and file ID,
            // plus exactly one empty child node.
            attachments.add(new Node(NodeType.BLOCK, BlockType.ATTACHMENT,
                    new Node.Data(it.getUid(), DiffDocumentDeltaType.NONE, null, null, null,
                            null, null, null, it.getTitle(), it.getFileId(),
                            null, null), CollectionsKt.listOf(NodesKt.createEmptyNode()), null, null));
        }

        // Node type and block type are taken from the widget span itself.
        return new Node(widgetNode.getNodeType(), widgetNode.getBlockType(), metaData, attachments, null, null);
    }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }
}
