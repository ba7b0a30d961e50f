/*
 * Registry that chooses, from a node type and block type, the converter that renders a Node as
 * spannable text (decoder) or turns a span back into a Node (encoder). Each converter kind sits in
 * a Kotlin Lazy built from its factory INSTANCE, so it is created on the first request and the
 * same object is returned by later lookups on this registry; mentions use MentionRenderer's shared
 * INSTANCE instead. createEncoder and createDecoder apply the same routing and both store this
 * registry in the converter as its provider before returning it.
 */
package app.richtext2;

import android.content.Context;

import com.zentelor.android.data.threadformat.BlockType;
import com.zentelor.android.data.threadformat.NodeType;

import app.format.node.FormatNode;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;

public final class NodeRenderers implements NodeDecoder.DecoderProvider, NodeEncoder.EncoderProvider {
    /**
     * One holder per converter kind; LazyKt.lazy without a mode uses synchronized initialization,
     * so concurrent first requests still build a single instance.
     */
    private final Lazy paragraphRenderer;
    private final Lazy headingRenderer;
    private final Lazy blockQuoteRenderer;
    private final Lazy unorderedListRenderer;
    private final Lazy orderedListRenderer;
    private final Lazy textRenderer;
    private final Lazy linkRenderer;
    private final Lazy attachmentSetRenderer;
    private final Lazy horizontalRuleRenderer;
    private final Lazy defaultRenderer;
    private final Lazy codeBlockRenderer;
    /**
     * Only wires each slot to its factory; the Context is null-checked but not stored, and no
     * converter exists until first requested.
     */
    public  NodeRenderers(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        this.paragraphRenderer = LazyKt.lazy(ParagraphRendererFactory.INSTANCE);
        this.headingRenderer = LazyKt.lazy(HeadingRendererFactory.INSTANCE );
        // Block quotes are served by a ListNodeConverter and attachment sets by a
        // BlockNodeConverter, as their factories produce.
        this.blockQuoteRenderer = LazyKt.lazy(BlockQuoteRendererFactory.INSTANCE);
        this.unorderedListRenderer =
                LazyKt.lazy(UnorderedListRendererFactory.INSTANCE);
        this.orderedListRenderer =
                LazyKt.lazy(OrderedListRendererFactory.INSTANCE);
        this.textRenderer = LazyKt.lazy(TextRendererFactory.INSTANCE);
        this.linkRenderer = LazyKt.lazy(LinkRendererFactory.INSTANCE);
        this.attachmentSetRenderer =
                LazyKt.lazy(AttachmentSetRendererFactory.INSTANCE);
        this.horizontalRuleRenderer =
                LazyKt.lazy(HorizontalRuleRendererFactory.INSTANCE);
        this.defaultRenderer =
                LazyKt.lazy(DefaultRendererFactory.INSTANCE);
        this.codeBlockRenderer =
                LazyKt.lazy(CodeBlockRendererFactory.INSTANCE);
    }

    /**
     * Each getter forces its lazy slot and casts to the type its factory builds; the first call
     * creates the converter, later calls return the same one.
     */
    private final BlockNodeConverter getAttachmentSetRenderer() {
        return (BlockNodeConverter)this.attachmentSetRenderer.getValue();
    }

    private final ListNodeConverter getBlockQuoteRenderer() {
        return (ListNodeConverter)this.blockQuoteRenderer.getValue();
    }

    private final CodeNodeConverter getCodeBlockRenderer() {
        return (CodeNodeConverter)this.codeBlockRenderer.getValue();
    }

    private final BlockSpanRenderer getDefaultRenderer() {
        return (BlockSpanRenderer)this.defaultRenderer.getValue();
    }

    private final HeadingRenderer getHeadingRenderer() {
        return (HeadingRenderer)this.headingRenderer.getValue();
    }

    private final HorizontalRuleRenderer getHorizontalRuleRenderer() {
        return (HorizontalRuleRenderer)this.horizontalRuleRenderer.getValue();
    }

    private final LinkRenderer getLinkRenderer() {
        return (LinkRenderer)this.linkRenderer.getValue();
    }

    private final OrderedListConverter getOrderedListRenderer() {
        return (OrderedListConverter)this.orderedListRenderer.getValue();
    }

    private final ParagraphConverter getParagraphRenderer() {
        return (ParagraphConverter)this.paragraphRenderer.getValue();
    }

    private final TextConverter getTextRenderer() {
        return (TextConverter)this.textRenderer.getValue();
    }

    private final UnorderedListConverter getUnorderedListRenderer() {
        return (UnorderedListConverter)this.unorderedListRenderer.getValue();
    }

    /**
     * Routes by node type, then block type. Example: a BLOCK span of type H2 gets the heading
     * renderer, an INLINE span of type MENTION gets MentionRenderer.INSTANCE, and a TEXT span gets
     * the text renderer whatever its block type.
     */
    @Override
    public NodeEncoder createEncoder(FormatNode nodeSpan) {
        Intrinsics.checkNotNullParameter(nodeSpan, "nodeSpan");
        NodeEncoder encoder;
        // Switching on a null enum throws NullPointerException, so every span must report a node
        // type.
        switch (nodeSpan.getNodeType()) {
            case BLOCK: {
                BlockType blockType = nodeSpan.getBlockType();
                // Checked before the inner switch, which would throw NullPointerException on a
                // null block type.
                if (blockType == null) {
                    // a block without a block type falls back to the default renderer
                    encoder = this.getDefaultRenderer();
                    break;
                }
                switch (blockType) {
                    case PARAGRAPH:
                        encoder = this.getParagraphRenderer();
                        break;
                    case BLOCK_QUOTE:
                        encoder = this.getBlockQuoteRenderer();
                        break;
                    case H1:
                    case H2:
                    case H3:
                        encoder = this.getHeadingRenderer();
                        break;
                    case LINK:
                        encoder = this.getLinkRenderer();
                        break;
                    case UNORDERED_LIST_ITEM:
                        encoder = this.getUnorderedListRenderer();
                        break;
                    case HORIZONTAL_RULE:
                        encoder = this.getHorizontalRuleRenderer();
                        break;
                    case ATTACHMENT_SET:
                        encoder = this.getAttachmentSetRenderer();
                        break;
                    case ORDERED_LIST_ITEM:
                        encoder = this.getOrderedListRenderer();
                        break;
                    case CODE_BLOCK:
                        encoder = this.getCodeBlockRenderer();
                        break;
                    // CODE is listed but reaches the same default renderer as unlisted types;
                    // createDecoder has no CODE case and gets the same result through its default.
                    case CODE:
                        encoder = this.getDefaultRenderer();
                        break;
                    // Any other block type, such as MENTION or OTHER arriving as a BLOCK, uses the
                    // default renderer.
                    default:
                        encoder = this.getDefaultRenderer();
                        break;
                }
                break;
            }
            case TEXT:
                encoder = this.getTextRenderer();
                break;
            case INLINE: {
                BlockType blockType = nodeSpan.getBlockType();
                // Only LINK and MENTION have dedicated inline converters; these == tests accept a
                // null block type, which lands on the default renderer without a separate check.
                if (blockType == BlockType.LINK) {
                    encoder = this.getLinkRenderer();
                } else if (blockType == BlockType.MENTION) {
                    encoder = MentionRenderer.INSTANCE;
                } else {
                    encoder = this.getDefaultRenderer();
                }
                break;
            }
            default:
                // Reached by any NodeType constant other than BLOCK, TEXT and INLINE.
                throw new IllegalStateException("unhandled node type");
        }

        // The converter is shared between calls, so the provider is set again on every lookup,
        // including for MentionRenderer.INSTANCE, which every registry shares.
        encoder.setEncoderProvider(this);
        return encoder;
    }

    /**
     * Decoders start from a Node, so routing takes its node type and a block type that may be
     * null; the branches mirror createEncoder, e.g. a BLOCK of type CODE_BLOCK gets the code-block
     * renderer.
     */
    @Override
    public SpanNodeConverter createDecoder(NodeType nodeType, BlockType blockType) {
        Intrinsics.checkNotNullParameter(nodeType, "nodeType");
        SpanNodeConverter decoder;
        switch (nodeType) {
            case BLOCK:
                // Needed because the inner enum switch would throw NullPointerException on null.
                if (blockType == null) {
                    // a block without a block type falls back to the default renderer
                    decoder = this.getDefaultRenderer();
                    break;
                }
                switch (blockType) {
                    case PARAGRAPH:
                        decoder = this.getParagraphRenderer();
                        break;
                    case BLOCK_QUOTE:
                        decoder = this.getBlockQuoteRenderer();
                        break;
                    case H1:
                    case H2:
                    case H3:
                        decoder = this.getHeadingRenderer();
                        break;
                    case LINK:
                        decoder = this.getLinkRenderer();
                        break;
                    case UNORDERED_LIST_ITEM:
                        decoder = this.getUnorderedListRenderer();
                        break;
                    case HORIZONTAL_RULE:
                        decoder = this.getHorizontalRuleRenderer();
                        break;
                    case ATTACHMENT_SET:
                        decoder = this.getAttachmentSetRenderer();
                        break;
                    case ORDERED_LIST_ITEM:
                        decoder = this.getOrderedListRenderer();
                        break;
                    case CODE_BLOCK:
                        decoder = this.getCodeBlockRenderer();
                        break;
                    default:
                        decoder = this.getDefaultRenderer();
                        break;
                }
                break;
            case TEXT:
                decoder = this.getTextRenderer();
                break;
            case INLINE:
                // Same null-tolerant comparisons as createEncoder: an INLINE node with no block
                // type gets the default renderer.
                if (blockType == BlockType.LINK) {
                    decoder = this.getLinkRenderer();
                } else if (blockType == BlockType.MENTION) {
                    decoder = MentionRenderer.INSTANCE;
                } else {
                    decoder = this.getDefaultRenderer();
                }
                break;
            default:
                throw new IllegalStateException("unhandled node type");
        }

        // Set on each lookup as in createEncoder, since decoders are shared too.
        decoder.setDecoderProvider(this);
        return decoder;
    }
}
