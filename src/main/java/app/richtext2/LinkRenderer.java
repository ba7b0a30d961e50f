/*
 * Converts link nodes between Nodes and URL-styled spannable text. decodeNode renders the children
 * and applies a LinkStyle built from the node's href and node type over the whole text, via a
 * SpanStyler resolved lazily from Koin; encodeSpan expects a LinkSpan and stores its URL in the
 * new node's data.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import com.zentelor.android.data.threadformat.DiffDocumentDeltaType;
import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

import app.format.node.FormatNode;
import app.richtext3.SpanStyler;
import app.richtext3.Style;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

import java.util.List;

public final class LinkRenderer extends SpanNodeConverter implements KoinComponent {
   private final Lazy spanHelper;

   private final SpanStyler getSpanHelper() {
      return (SpanStyler)this.spanHelper.getValue();
   }

   @Override
   public SpannableStringBuilder decodeNode(Node node) {
      Intrinsics.checkNotNullParameter(node, "node");
      SpannableStringBuilder spannableText = this.convertNodes(node.getNodes());
      SpanStyler spanStyler = this.getSpanHelper();
      Node.Data data = node.getData();
      // Missing data or a missing href both give an empty href, so LinkStyle never receives null.
      String href = "";
      if (data != null) {
         String dataHref = data.getHref();
         if (dataHref != null) {
            href = dataHref;
         }
      }

      // The node type is passed on because NodeRenderers routes LINK nodes here for both BLOCK and
      // INLINE.
      NodeType nodeType = node.getNodeType();
      spanStyler.applyStyle(spannableText, new Style.LinkStyle(href, nodeType), 0, spannableText.length(), 33);
      return spannableText;
   }

   @Override
   public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
      Intrinsics.checkNotNullParameter(span, "span");
      Intrinsics.checkNotNullParameter(contents, "contents");
      // A span of any other class fails this cast with ClassCastException.
      LinkSpan linkSpan = (LinkSpan)span;
      List<Node> nodes = this.toNodes(linkSpan, contents);
      // Data gets the URL with delta action NONE and every other field null.
      return new Node(linkSpan.getNodeType(), linkSpan.getBlockType(), new Node.Data(null, DiffDocumentDeltaType.NONE, null, null, null, null, null, linkSpan.getUrl(), null, null, null, null), nodes, null, null);
   }

   @Override
   public Koin getKoin() {
      return KoinComponent.DefaultImpls.getKoin(this);
   }

   public LinkRenderer() {
      this.spanHelper = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new LinkRendererKoinLazy(this, null, null));
   }
}
