/*
 * Renders an attachment-set block inside rich text, either as one image or as a horizontal,
 * snapping carousel, with a title field and a description field above it. inflate builds the view,
 * stores a Holder in its tag and binds it at once; bindView later reuses that tag, so a view must
 * come from inflate before it can be rebound. The Holder asks the delegate to turn each
 * AttachmentInfo into a RenderableAttachment and reports taps to it. When editable, text watchers
 * write title and description edits straight back into the bound block.
 */
package app.richtext.blocks

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import app.attachments.AttachmentRenderer
import app.decoration.DividerDecoration2
import app.feed2.AttachmentsAdapter
import app.format.node.BlockItem
import app.format.node.WidgetNode
import app.resources.ResourceIds
import app.richtext.BlockWidgetRenderer
import app.richtext2.AttachmentInfo
import app.spans.SpanViewBinder
import app.text.SimpleTextWatcher
import app.viewutil.DimensionExtensionsKt.dpToPx
import app.viewutil.ViewLayoutExtensionsKt.setLayoutHeight
import com.zentelor.android.R
import com.zentelor.android.data.models.RenderableAttachment
import com.zentelor.android.data.threadformat.BlockType
import com.zentelor.android.data.threadformat.DiffDocumentDeltaType

class AttachmentSetViewProvider(
    val delegate: AttachmentDelegate,
    private val context: Context,
    val editable: Boolean
) : BlockWidgetRenderer {

    /**
     * Both heights are read once here; measure and Holder.bind use the same values, so the
     * reported span height matches the height set on the view.
     */
    private val singleHeight: Int = context.resources.getDimensionPixelSize(R.dimen.attachment_single_height)
    private val setHeight: Int = context.resources.getDimensionPixelSize(R.dimen.attachment_set_height)

    override val blockType: BlockType = BlockType.ATTACHMENT_SET

    override fun inflate(inflater: LayoutInflater, viewParent: ViewGroup, widget: BlockItem): View {
        val view = inflater.inflate(R.layout.widget_attachment, viewParent, false)
        // bindView reads this tag, so the tag must be set before the first bind.
        view.tag = Holder(view)
        bindView(view, widget)
        return view
    }

    override fun bindView(view: View, widget: BlockItem) {
        // The cast throws for any block that is not an AttachmentSetBlock.
        val data = widget as BlockItem.AttachmentSetBlock
        (view.tag as Holder).bind(data, delegate)
    }

    // A single attachment gets the taller layout, a set gets the carousel height.
    override fun measure(widgetSpan: WidgetNode): SpanViewBinder.SpanSize {
        // For example, a count of 1 gives singleHeight, while 0 or 3 give setHeight.
        val size = if((widgetSpan.widget as BlockItem.AttachmentSetBlock).attachmentCount == 1) singleHeight else setHeight
        return SpanViewBinder.SpanSize(height = size)
    }

    /**
     * One Holder lives per inflated view and keeps its adapter and watchers across rebinds.
     */
    inner class Holder(private val rootView: View) {
        private val adapter = AttachmentsAdapter(delegate)
        private val titleField: EditText = rootView.findViewById(ResourceIds.attachmentTitle)
        private val descriptionField: EditText = rootView.findViewById(ResourceIds.attachmentDescription)
        private val attachmentList: RecyclerView = rootView.findViewById(ResourceIds.attachmentList)
        private val imageLayout: View = rootView.findViewById(ResourceIds.attachmentImageLayout)
        /**
         * The watchers are kept so that the next bind can detach them before it loads new text.
         */
        private var titleWatcher: TextWatcher? = null
        private var descriptionWatcher: TextWatcher? = null

        init {
            attachmentList.layoutManager = LinearLayoutManager(attachmentList.context).apply {
                // Zero is LinearLayoutManager's horizontal orientation.
                orientation = 0
            }
            LinearSnapHelper().attachToRecyclerView(attachmentList)
            attachmentList.addItemDecoration(
                DividerDecoration2(
                    dpToPx(
                        rootView.context,
                        16
                    )
                )
            )
            attachmentList.adapter = adapter
            attachmentList.overScrollMode = RecyclerView.OVER_SCROLL_ALWAYS

            // In read-only mode the fields cannot take focus and show no hint.
            titleField.isFocusable = editable
            descriptionField.isFocusable = editable
            if (editable) {
                titleField.setHint(R.string.composer_write_a_title_hint)
                descriptionField.setHint(R.string.composer_write_a_description_hint)
            }
        }

        private fun showAttachmentSet(attachments: List<RenderableAttachment>) {
            adapter.submitList(attachments)
            attachmentList.visibility = View.VISIBLE
            imageLayout.visibility = View.GONE
        }

        private fun showSingleAttachment(attachment: RenderableAttachment, delegate: AttachmentDelegate) {
            AttachmentRenderer.bind(imageLayout, attachment)
            attachmentList.visibility = View.GONE
            imageLayout.visibility = View.VISIBLE
            // Each bind replaces the click listener, so a tap reports the attachment from the
            // latest bind.
            imageLayout.setOnClickListener { onImageClick(delegate, attachment, it) }
        }

        private fun onImageClick(delegate: AttachmentDelegate, item: RenderableAttachment, it: View) {
            delegate.onAttachmentSelected(item)
        }

        private fun bindDescription(span: BlockItem.AttachmentSetBlock) {
            // Removing the previous watcher before setText stops the new text and later edits from
            // being written into a block this view was bound to earlier.
            descriptionWatcher?.let { descriptionField.removeTextChangedListener(it) }
            descriptionField.setText(span.altText)

            descriptionField.visibility = View.VISIBLE
            // An editable field stays visible so it can be typed into; a read-only field is hidden
            // only when altText is null or empty.
            if (editable) {
                descriptionWatcher = object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        span.altText = s?.toString()
                    }
                }
                descriptionField.addTextChangedListener(descriptionWatcher)
            } else if (span.altText.isNullOrEmpty()) {
                descriptionField.visibility = View.GONE
            }
        }

        private fun bindTitle(span: BlockItem.AttachmentSetBlock) {
            titleWatcher?.let { titleField.removeTextChangedListener(it) }
            // The title field shows and edits the block's sourceUrl.
            titleField.setText(span.sourceUrl)

            if (editable) {
                titleWatcher = object : SimpleTextWatcher() {
                    override fun afterTextChanged(s: Editable?) {
                        span.sourceUrl = s?.toString()
                        // With exactly one attachment, the title edit is also pushed into that
                        // attachment; a set only updates sourceUrl.
                        if (span.attachmentCount == 1) {
                            val attachment = span.attachments.first()
                            attachment.updateTitle(s?.toString())
                        }
                    }
                }
                titleField.addTextChangedListener(titleWatcher)
            }
        }

        fun bind(span: BlockItem.AttachmentSetBlock, delegate: AttachmentDelegate) {
            bindTitle(span)
            bindDescription(span)

            // Dispatch by count: 1 shows the single layout, more than 1 shows the carousel, and 0
            // changes neither view.
            if (span.attachmentCount == 1) {
                // If the attachment cannot be resolved, bind returns here and leaves height,
                // visibility and background unchanged.
                val attachment = delegate.resolveAttachment(span.attachments.first()) ?: return
                setLayoutHeight(rootView, singleHeight)
                showSingleAttachment(attachment, delegate)
            } else if (span.attachmentCount > 1) {
                val list = mutableListOf<RenderableAttachment>()
                // Unresolvable attachments are dropped; for example, 3 attachments with one
                // unresolvable give a carousel of 2 that still uses setHeight.
                for (attachment in span.attachments) {
                    val renderableAttachment = delegate.resolveAttachment(attachment)
                    if (renderableAttachment != null) {
                        list.add(renderableAttachment)
                    }
                }
                showAttachmentSet(list)
                setLayoutHeight(rootView, setHeight)
            }
            // The background marks the block as removed, added or unchanged in a diff.
            rootView.setBackgroundResource(
                when (span.deltaType) {
                    DiffDocumentDeltaType.DELETE -> R.drawable.widget_attachment_background_remove
                    DiffDocumentDeltaType.ADD -> R.drawable.widget_attachment_background_add
                    DiffDocumentDeltaType.NONE -> R.drawable.widget_attachment_background
                }
            )
        }
    }

    /**
     * Resolves stored attachment info into something renderable, returning null when it cannot,
     * and inherits the listener that AttachmentsAdapter and the image click report selections to.
     */
    interface AttachmentDelegate : AttachmentsAdapter.AttachmentsListener {
        fun resolveAttachment(attachmentInfo: AttachmentInfo): RenderableAttachment?
    }
}
