/*
 * Converts horizontal-rule nodes, which carry no text of their own, to a one-character spannable
 * placeholder and back. decodeNode ignores the node's children, attaches a BlockItem wrapping
 * HorizontalRuleBlock to a single space and styles it with OtherBlockStyle via a SpanStyler
 * resolved lazily from Koin; encodeSpan reads the widget span back into a node.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import com.zentelor.android.data.threadformat.Node;

import app.format.node.BlockItem;
import app.format.node.FormatNode;
import app.format.node.WidgetNode;
import app.richtext.NodesKt;
import app.richtext.SpanExtractor;
import app.richtext3.BlockStyle;
import app.richtext3.SpanStyler;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;
import org.koin.core.Koin;
import org.koin.core.component.KoinComponent;

public final class HorizontalRuleRenderer extends SpanNodeConverter implements KoinComponent {
   private final Lazy spanHelper;

   private final SpanStyler getSpanHelper() {
      return (SpanStyler)this.spanHelper.getValue();
   }

   @Override
   public SpannableStringBuilder decodeNode(Node node) {
      Intrinsics.checkNotNullParameter(node, "node");
      // The space gives the rule and style spans one character to cover; the node's own children
      // are never rendered.
      SpannableStringBuilder spannable = new SpannableStringBuilder(" ");
      SpanExtractor.withSpan$default(spannable, BlockItem.Companion.create(BlockItem.HorizontalRuleBlock.INSTANCE), 0, 0, 6, null);
      this.getSpanHelper().applyStyle(spannable, BlockStyle.OtherBlockStyle.instance, 0, spannable.length(), 33);
      return spannable;
   }

   @Override
   public Node encodeSpan(FormatNode span, SpannableStringBuilder contents) {
      Intrinsics.checkNotNullParameter(span, "span");
      Intrinsics.checkNotNullParameter(contents, "contents");
      WidgetNode widget = (WidgetNode)span;
      // Fails with ClassCastException if the widget is not a HorizontalRuleBlock.
      BlockItem.HorizontalRuleBlock block = (BlockItem.HorizontalRuleBlock)widget.getWidget();
      // The contents are ignored: the encoded rule always has exactly one child, an empty node.
      return new Node(widget.getNodeType(), widget.getBlockType(), new Node.Data(), CollectionsKt.listOf(NodesKt.createEmptyNode()), null, null);
   }

   @Override
   public Koin getKoin() {
      return KoinComponent.DefaultImpls.getKoin(this);
   }

   public HorizontalRuleRenderer() {
      this.spanHelper = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new HorizontalRuleRendererKoinLazy(this, null, null));
   }
}
