/*
 * Stateless converter between mention nodes and a single-character spannable carrying a mention
 * widget, shared through one INSTANCE that NodeRenderers returns for INLINE MENTION nodes.
 * decodeNode gathers uid, name, mention type and delta action from the node data into a
 * BlockItem.MentionBlock together with the child nodes; encodeSpan unwraps that block from a
 * WidgetNode and writes uid, fallback name and mention type back into node data.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import com.zentelor.android.data.threadformat.DiffDocumentDeltaType;
import com.zentelor.android.data.threadformat.MentionType;
import com.zentelor.android.data.threadformat.Node;

import java.util.List;

import app.format.node.BlockItem;
import app.format.node.FormatNode;
import app.format.node.WidgetNode;
import app.richtext.NodesKt;
import app.richtext.SpanExtractor;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public final class MentionRenderer extends SpanNodeConverter {
   public static final MentionRenderer INSTANCE = new MentionRenderer();

   private MentionRenderer() {
   }

   @Override
   public SpannableStringBuilder decodeNode(Node node) {
      Intrinsics.checkNotNullParameter(node, "node");
      Node.Data data = node.getData();
      String uid = data == null ? null : data.getUid();
      // A mention with no uid, or no data at all, decodes to empty text and so leaves no span
      // behind.
      if (uid == null) {
         return SpanExtractor.asSpannable("");
      }

      Node.Data nameData = node.getData();
      String name = nameData == null ? null : nameData.getName();
      Node.Data typeData = node.getData();
      MentionType mentionType = typeData == null ? null : typeData.getMentionType();
      // A missing mention type becomes OTHER; a missing delta action likewise becomes NONE when
      // the block is built.
      if (mentionType == null) {
         mentionType = MentionType.OTHER;
      }

      SpannableStringBuilder builder = new SpannableStringBuilder();
      Object[] spans = new Object[1];
      BlockItem.Companion companion = BlockItem.Companion;
      Node.Data deltaData = node.getData();
      DiffDocumentDeltaType deltaAction = deltaData == null ? null : deltaData.getDeltaAction();
      BlockItem.MentionBlock mention = new BlockItem.MentionBlock(uid, mentionType, name, node.getNodes(),
              deltaAction == null ? DiffDocumentDeltaType.NONE : deltaAction);
      spans[0] = companion.create(mention);
      // the mention is rendered as a single space carrying the mention span
      return SpanExtractor.appendSpans(builder, " ", spans);
   }

   @Override
   public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
      Intrinsics.checkNotNullParameter(span, "span");
      Intrinsics.checkNotNullParameter(contents, "contents");
      WidgetNode widget = (WidgetNode)span;
      BlockItem.MentionBlock mention = (BlockItem.MentionBlock)widget.getWidget();
      // Delta action is written as NONE whatever it was on decode.
      Node.Data data = new Node.Data(mention.getUid(), DiffDocumentDeltaType.NONE, null, null, null, mention.getFallbackName(), mention.getMentionType(), null, null, null, null, null);
      List<Node> childNodes = mention.getNodes();
      // A null child list is replaced by one empty node, so the encoded mention always has
      // children.
      return new Node(widget.getNodeType(), widget.getBlockType(), data, childNodes == null ? CollectionsKt.listOf(NodesKt.createEmptyNode()) : childNodes, null, null);
   }
}
