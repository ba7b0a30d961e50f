/*
 * Binds a non-image file attachment. It renders a file-type preview from the item's MIME type and
 * extension, then wires three views so that tapping any of them hands the item to the
 * AttachmentDelegate given to bind. The listeners capture the item and delegate from the latest
 * bind call, so binding again replaces them. setActive and unbind do nothing for this kind of
 * attachment, and views are looked up by ID on every bind rather than cached.
 */
package app.attachments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.resources.ResourceIds
import com.zentelor.android.R

class OtherAttachmentViewHolder(
    view: View
) : AttachmentViewHolder(view) {

    override fun setActive(active: Boolean) {
    }

    override fun unbind() {
    }

    fun bind(
        item: AttachmentItem.FileItem,
        delegate: AttachmentDelegate
    ) {
        // The renderer gets both the preview image and the type label so it can fill them from
        // mimeType and extension.
        FilePreviewRenderer.render(
            context = view.context,
            imageView = view.findViewById(ResourceIds.preview_image),
            extensionView = view.findViewById(ResourceIds.file_type_label),
            mimeType = item.mimeType,
            extension = item.extension
        )

        // The preview, the title and the open button all end in delegate.onItemSelected with the
        // same item, so the three tap targets behave the same.
        view.findViewById<ImageView>(ResourceIds.preview_image).setOnClickListener {
            onPreviewClicked(
                delegate = delegate,
                item = item,
                view = it
            )
        }

        view.findViewById<TextView>(ResourceIds.title_label).setOnClickListener {
            onTitleClicked(
                delegate = delegate,
                item = item,
                view = it
            )
        }

        view.findViewById<TextView>(ResourceIds.open_button).setOnClickListener {
            onOpenClicked(
                delegate = delegate,
                item = item,
                view = it
            )
        }

        view.findViewById<TextView>(ResourceIds.title_label).text = item.thumbnailUrl
    }

    private fun onPreviewClicked(
        delegate: AttachmentDelegate,
        item: AttachmentItem.FileItem,
        view: View
    ) {
        delegate.onItemSelected(item)
    }

    private fun onTitleClicked(
        delegate: AttachmentDelegate,
        item: AttachmentItem.FileItem,
        view: View
    ) {
        delegate.onItemSelected(item)
    }

    private fun onOpenClicked(
        delegate: AttachmentDelegate,
        item: AttachmentItem.FileItem,
        view: View
    ) {
        delegate.onItemSelected(item)
    }

    /**
     * Implemented by the owner of the list to receive the file item the user tapped.
     */
    interface AttachmentDelegate {

        fun onItemSelected(
            item: AttachmentItem.FileItem
        )
    }

    companion object {

        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): OtherAttachmentViewHolder {
            // Inflated without attaching to parent; parent only supplies layout params, and the
            // list adds the view itself.
            val view = inflater.inflate(
                R.layout.item_other_attachment,
                parent,
                false
            )

            return OtherAttachmentViewHolder(
                view = view
            )
        }
    }
}
