/*
 * Shared base for the converters that map Node trees to spannable text and back. Decoding recurses
 * downward: convertNodes asks the decoder provider for a decoder for each child and joins their
 * output. Encoding recurses the same way: toNodes cuts the contents at FormatNode span boundaries,
 * picks the span that owns each region, and hands it to an encoder from the encoder provider. Both
 * providers must be set before use, because their getters throw while unset.
 */
package app.richtext2;

import android.text.SpannableStringBuilder;

import app.format.node.FormatNode;
import app.richtext.SpanExtractor;

import com.zentelor.android.data.threadformat.Node;

import java.util.ArrayList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

/**
 * Base class for converting between format nodes and spannable text. Nodes may contain child nodes,
 * which are converted through the decoder and encoder providers.
 */
public abstract class SpanNodeConverter implements NodeDecoder, NodeEncoder {
    /**
     * Read through getDecoderProvider, which throws while this is still null, so it must be set
     * before convertNodes decodes any child.
     */
    public DecoderProvider decoderProvider;
    public EncoderProvider encoderProvider;

    @Override
    public void setEncoderProvider(EncoderProvider encoderProvider) {
        Intrinsics.checkNotNullParameter(encoderProvider, "<set-?>");
        this.encoderProvider = encoderProvider;
    }

    /**
     * A null list yields an empty spannable; otherwise each child is decoded in list order by the
     * decoder chosen from its node type and block type, and the pieces go to SpanExtractor.join
     * together with getDefaultText(), which is empty here.
     */
    public SpannableStringBuilder convertNodes(List<Node> nodes) {
        if (nodes == null) {
            return SpanExtractor.asSpannable("");
        }

        List<SpannableStringBuilder> decoded = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(nodes, 10));
        for (Node node : nodes) {
            decoded.add(getDecoderProvider().createDecoder(node.getNodeType(), node.getBlockType()).decodeNode(node));
        }

        return SpanExtractor.join(decoded, getDefaultText());
    }

    /**
     * Walks the contents region by region between successive FormatNode span transitions and makes
     * at most one node per region; a region with no FormatNode span produces nothing. For example,
     * text spans over 0..3 and 3..8 in an 8-character text give regions [0,3) and [3,8) and two
     * nodes.
     */
    public List<Node> toNodes(FormatNode parentSpan, SpannableStringBuilder contents) {
        Intrinsics.checkNotNullParameter(parentSpan, "parentSpan");
        Intrinsics.checkNotNullParameter(contents, "contents");
        List<Node> nodes = new ArrayList<>();
        int start = 0;

        while (start < contents.length()) {
            int end = contents.nextSpanTransition(start, contents.length(), FormatNode.class);
            FormatNode[] spans = contents.getSpans(start, end, FormatNode.class);
            Intrinsics.checkNotNullExpressionValue(spans, "spans");
            boolean noSpans;
            if (spans.length == 0) {
                noSpans = true;
            } else {
                noSpans = false;
            }

            label43:
            {
                if (!noSpans) {
                    if (spans.length != 1) {
                        // Several spans cover this region: the first one that is not a text span owns it
                        int spanCount = spans.length;
                        int index = 0;

                        FormatNode ownerSpan;
                        while (true) {
                            if (index >= spanCount) {
                                ownerSpan = null;
                                break;
                            }

                            ownerSpan = spans[index];
                            if (!(ownerSpan instanceof TextSpan)) {
                                break;
                            }

                            ++index;
                        }

                        // If every overlapping span is a TextSpan there is no owner to choose, so
                        // the region is rejected with an exception that names the span count.
                        if (ownerSpan != null) {
                            nodes.add(convertSpan(
                                    ownerSpan, SpanExtractor.extract(contents, start, end)
                            ));
                            break label43;
                        } else {
                            StringBuilder message = new StringBuilder();
                            message.append(spans.length);
                            message.append(" overlapping text node spans in the same region");
                            throw new IllegalStateException(message.toString());
                        }
                    }

                    // Exactly one span covers the region, so it owns the region whatever its type.
                    FormatNode span = spans[0];
                    SpannableStringBuilder spanContents = SpanExtractor.extract(contents, start, end);
                    Intrinsics.checkNotNullExpressionValue(span, "span");
                    nodes.add(convertSpan(span, spanContents));
                }
            }

            // Moving start to end always makes progress, because nextSpanTransition returns a
            // position past start and at most contents.length().
            start = end;
        }

        return nodes;
    }

    public String getDefaultText() {
        return "";
    }

    public DecoderProvider getDecoderProvider() {
        DecoderProvider provider = this.decoderProvider;
        if (provider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("decoderProvider");
            throw null;
        } else {
            return provider;
        }
    }

    public EncoderProvider getEncoderProvider() {
        EncoderProvider provider = this.encoderProvider;
        if (provider == null) {
            Intrinsics.throwUninitializedPropertyAccessException("encoderProvider");
            throw null;
        } else {
            return provider;
        }
    }

    public void setDecoderProvider(DecoderProvider decoderProvider) {
        Intrinsics.checkNotNullParameter(decoderProvider, "<set-?>");
        this.decoderProvider = decoderProvider;
    }

    /**
     * The owner span is removed from the extracted contents before encoding, so an encoder that
     * calls toNodes on them meets only the spans nested inside.
     */
    private Node convertSpan(FormatNode span, SpannableStringBuilder contents) {
        contents.removeSpan(span);
        NodeEncoder encoder = this.getEncoderProvider().createEncoder(span);
        return encoder.encodeSpan(span, contents);
    }
}
