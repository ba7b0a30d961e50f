package app.richtext;

import android.content.Context;
import android.text.SpannableStringBuilder;

import app.format.node.BlockNode;
import app.format.node.FormatNode;
import app.format.node.QuoteBlockSpan;
import app.richtext2.NodeRenderers;
import app.richtext3.SpanStyler;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.Document;
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType;
import com.zentelor.android.data.threadformat.Node;
import com.zentelor.android.data.threadformat.NodeType;

import kotlin.Lazy;
import kotlin.LazyKt;

import kotlin.collections.CollectionsKt;

import org.koin.core.Koin;

import org.koin.core.component.KoinComponent;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.LazyThreadSafetyMode;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Reflection;

public final class RichTextCodec implements KoinComponent {
  /**
   * Set only by initialize; each conversion checks it and throws if it is still unset.
   */
  private NodeRenderers converters;

  private final Lazy moshiLazy = LazyKt.lazy(LazyThreadSafetyMode.SYNCHRONIZED, new Function0<Moshi>() {
     public final Moshi invoke() {
         RichTextCodec richTextCodec;

         richTextCodec = RichTextCodec.this;
         return (Moshi)richTextCodec.getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(Moshi.class), null, null);
     }
  });


  /**
   * Built on the first JSON call from the lazily fetched Moshi instance.
   */
  private final Lazy<JsonAdapter<Document>> documentAdapterLazy = LazyKt.lazy(new DocumentAdapterInit());

  private static final void addConvertedNode(RichTextCodec richTextCodec, List<Node> nodes, FormatNode formatNode, SpannableStringBuilder spannableStringBuilder) {
    // The block's own span is removed from the segment before encoding, so the encoder does not
    // meet it again inside the segment.
    spannableStringBuilder.removeSpan(formatNode);
    NodeRenderers converters = richTextCodec.converters;
    if (converters != null) {


        nodes.add(converters.createEncoder(formatNode).encodeSpan(formatNode, spannableStringBuilder));
        return;
    }
    Intrinsics.throwUninitializedPropertyAccessException("converters");
    throw null;
  }

  /**
   * Gives each ordered list item its number: a start value restarts counting there, an item
   * without one continues from the previous item, and any other block ends the list so the next
   * item starts at 1. Example: three items without start values become 1, 2, 3; after a paragraph,
   * an item with start value 5 and one without become 5 and 6.
   */
  private final void assignListOrdinals(Document document) {
    List<Node> nodes = new ArrayList<>();
    Integer ordinal = null;
    for (Node node : document.getNodes()) {
      if (node.getBlockType() != BlockType.ORDERED_LIST_ITEM) {
        // Any other block ends the current ordered list
        nodes.add(node);
        ordinal = null;
        continue;
      }
      Node.Data data = node.getData();
      Integer startValue = data == null ? null : data.getStartValue();
      if (ordinal != null && startValue == null) {
        ordinal = ordinal.intValue() + 1;
      } else {
        ordinal = startValue != null ? startValue.intValue() : 1;
      }
      if (data == null) {
          // An item with no data gets a fresh Data carrying the ordinal, which is set again below
          // either way.
          data = new Node.Data(null, DiffDocumentDeltaType.NONE, null, null, ordinal, null, null, null, null, null, null, null);
      }
      data.setListOrdinal(ordinal);
      node.setData(data);
      nodes.add(node);
    }
    document.setNodes(nodes);
  }

  private final JsonAdapter<Document> getDocumentAdapter() {
    return (JsonAdapter<Document>)this.documentAdapterLazy.getValue();
  }

    private final Moshi getMoshi() {
        return (Moshi) this.moshiLazy.getValue();
    }

    public final void initialize(Context context) {
    NodeRenderers converters = new NodeRenderers(context);
    this.converters = converters;

    ((SpanStyler) getKoin().getScopeRegistry().getRootScope().get(Reflection.getOrCreateKotlinClass(SpanStyler.class), null, null)).setContext(context);
  }

  // Creates the document adapter on first use
  private final class DocumentAdapterInit extends Lambda<JsonAdapter<Document>> implements Function0<JsonAdapter<Document>> {
      DocumentAdapterInit() {
        super(0);
      }

      @Override
      public final JsonAdapter<Document> invoke() {
        return RichTextCodec.this.getMoshi().adapter(Document.class);
      }
  }

  public final SpannableStringBuilder toSpannable(Document document) {
    // Numbering is written into the caller's document before decoding.
    assignListOrdinals(document);
    Iterable<Node> nodes = document.getNodes();
    ArrayList list = new ArrayList(CollectionsKt.collectionSizeOrDefault(nodes, 10));
    Iterator<Node> itr = nodes.iterator();
    while (itr.hasNext()) {
      Node node = (Node) itr.next();
      NodeRenderers converters = this.converters;
      if (converters == null) {
          Intrinsics.throwUninitializedPropertyAccessException("converters");
          throw null;
      }
      // The decoder is picked for each node by its node type and block type.
      list.add(converters.createDecoder(node.getNodeType(), node.getBlockType()).decodeNode(node));
    }
    // Joining with "\n" puts one newline between consecutive nodes and none after the last,
    // matching the default separator of the line helpers.
    return new SpannableStringBuilder(SpanExtractor.join(list, "\n"));
  }

  public final Document toDocument(SpannableStringBuilder spannableStringBuilder) {
    validate(spannableStringBuilder);
    ArrayList arrayList = new ArrayList();
    int start = 0;
    // Advances from one block span boundary to the next; a region covered by no block span
    // produces no node, so its text does not reach the document.
    while (start < spannableStringBuilder.length()) {
      int nextSpanTransition = spannableStringBuilder.nextSpanTransition(start, spannableStringBuilder.length(), BlockNode.class);
      BlockNode[] spans = spannableStringBuilder.getSpans(start, nextSpanTransition, BlockNode.class);
      if (!(spans.length == 0)) {
        if (spans.length == 1) {
          BlockNode blockNode = spans[0];
          // A region with exactly one block span becomes one node built from that region's text.
          SpannableStringBuilder segment = SpanExtractor.extract(spannableStringBuilder, start, nextSpanTransition);
          addConvertedNode(this, (List<Node>)arrayList, blockNode, segment);
        } else {
          // Overlapping block spans are accepted only when one of them is a quote; the quote then
          // becomes a single node covering everything up to the quote span's end.
          Object quoteSpan = null;
          int spanCount = (spans).length;
          int spanIndex = 0;
          while (true) {
            if (spanIndex >= spanCount) {
              break;
          }
            Object next = spans[spanIndex];
            if (next instanceof QuoteBlockSpan) {
              quoteSpan = next;
              break;
            }
            spanIndex++;
          }
          if (quoteSpan == null) {
            // Otherwise the overlap is reported with the span count, the covered text and each
            // span's node and block type.
            StringBuilder message = new StringBuilder();
            message.append("Multiple block style spans covering the same region: ");
            message.append((spans).length);
            message.append(", contents: ");
            message.append(spannableStringBuilder.subSequence(start, nextSpanTransition).toString());
            message.append(", spans: ");
            Collection descriptions = new ArrayList(spans.length);

            int spansLength = spans.length;
            int k = 0;
            while (k < spansLength) {
              BlockNode span = spans[k];
              descriptions.add(span.getNodeType() + " " + span.getBlockType());
              k++;
            }
            message.append((List<?>)descriptions);
            throw new IllegalStateException(message.toString());
          }
          BlockNode quoteNode = (BlockNode) quoteSpan;
          // Jumping to the quote's end skips the blocks nested inside it, so they are not
          // converted again as separate nodes.
          nextSpanTransition = spannableStringBuilder.getSpanEnd(quoteNode);
          addConvertedNode(this, (List<Node>)arrayList, quoteNode, SpanExtractor.extract(spannableStringBuilder, start, nextSpanTransition));
        }
      }
      start = nextSpanTransition;

    }

    Document document = new Document(arrayList, NodeType.DOCUMENT);
    return document;
  }

    @Override
    public Koin getKoin() {
        return KoinComponent.DefaultImpls.getKoin(this);
    }



    /**
     * A JSON null literal gives null; malformed input throws from the adapter.
     */
    public final Document fromJson(String documentString) throws java.io.IOException {
        return (Document)getDocumentAdapter().fromJson(documentString);
    }

    public final String toJson(Document document) {
        String json = getDocumentAdapter().toJson(document);
        return json;
    }

    private final void validate(SpannableStringBuilder spannableStringBuilder) {
  }


}
