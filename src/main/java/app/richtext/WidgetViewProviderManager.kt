/*
 * Serves as the SpanViewBinder view provider for widget spans: each call looks up a renderer by
 * the span's block type and hands it the span's widget, or the span itself for measuring. For a
 * span whose type has no renderer, createView and measure return null and bindView does nothing.
 */
package app.richtext

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.format.node.WidgetNode
import app.richtext.blocks.AttachmentSetViewProvider
import app.richtext.blocks.CodeBlockRenderer
import app.richtext.blocks.HorizontalRuleRenderer
import app.richtext.blocks.MentionRenderer
import app.spans.SpanViewBinder
import com.zentelor.android.data.threadformat.BlockType

/**
 * Picks the renderer for each widget span by its block type. Widgets without a renderer get no
 * view.
 */
class WidgetViewProviderManager(renderers: List<BlockWidgetRenderer>) :
    SpanViewBinder.ViewProvider<WidgetNode> {

    /**
     * associateBy keeps the last renderer given for a block type, so a later entry in the list
     * replaces an earlier one of the same type.
     */
    private val renderers: Map<BlockType, BlockWidgetRenderer> = renderers.associateBy { it.blockType }

    private fun rendererFor(span: WidgetNode): BlockWidgetRenderer? = renderers[span.widget.blockType]

    override fun createView(parent: ViewGroup, span: WidgetNode): View? =
        rendererFor(span)?.inflate(LayoutInflater.from(parent.context), parent, span.widget)

    override fun bindView(view: View, span: WidgetNode) {
        rendererFor(span)?.bindView(view, span.widget)
    }

    override fun measure(span: WidgetNode): SpanViewBinder.SpanSize? = rendererFor(span)?.measure(span)

    /**
     * Block types not covered by these four renderers get no view.
     */
    companion object {
        /**
         * isConditional makes the attachment title and description editable, as in the composer.
         */
        @JvmStatic
        fun create(
            context: Context,
            controller: AttachmentSetViewProvider.AttachmentDelegate,
            isConditional: Boolean
        ): WidgetViewProviderManager = WidgetViewProviderManager(
            listOf(
                MentionRenderer(context),
                CodeBlockRenderer(context),
                HorizontalRuleRenderer(context),
                AttachmentSetViewProvider(controller, context, isConditional)
            )
        )
    }
}
