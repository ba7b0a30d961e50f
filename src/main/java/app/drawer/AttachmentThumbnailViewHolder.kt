/*
 * Renders one attachment tile in the drawer's grid. Images and animated images load their image168
 * URL, and videos their videoThumbnail168 URL, cropped to fill the tile. Other media types, or
 * media without that URL, fall back to a padded, fit-centered preview drawn by FilePreviewRenderer
 * with a visible file-type label. Factory.create makes each inflated tile a square a third of the
 * parent's width, and bind routes taps on the preview to the Delegate with the attachment id.
 */
package app.drawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.attachments.FilePreviewRenderer
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.File
import com.zentelor.android.data.models.MediaType

class AttachmentThumbnailViewHolder(view: View, val delegate: Delegate) : RecyclerView.ViewHolder(view) {
    interface Delegate {
        fun onAttachmentSelected(fileId: String)
    }

    private val rootView: View = view
    private val previewImage: ImageView = view.findViewById(ResourceIds.preview_image)
    private val fileTypeLabel: TextView = view.findViewById(ResourceIds.file_type_label)
    /**
     * Vertical padding in pixels for the fallback preview, read once in init because it is the
     * same for every item.
     */
    private val previewPadding: Int

    init {
        previewImage.setClipToOutline(true)
        previewPadding = view.context.resources.getDimensionPixelSize(R.dimen.drawer_attachment_preview_padding)
    }

    fun bind(attachmentId: String, file: File) {
        // Set on each bind so that a recycled holder reports the id of the item it now shows.
        previewImage.setOnClickListener { delegate.onAttachmentSelected(attachmentId) }

        // Stays true unless a thumbnail URL is present, so an IMAGE whose image168 is null keeps
        // it true and ends in the fallback branch.
        var showFileTypeLabel = true

        when (file.mediaType) {
            MediaType.IMAGE, MediaType.ANIMATED_IMAGE -> {
                file.urls.image168?.let { imageUrl ->
                    previewImage.loadImage(imageUrl)
                    previewImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    // Cleared because a recycled view may still carry the fallback's vertical
                    // padding from an earlier bind.
                    previewImage.setPadding(0, 0, 0, 0)
                    showFileTypeLabel = false
                }
            }

            MediaType.VIDEO -> {
                file.urls.videoThumbnail168?.let { videoThumbnailUrl ->
                    previewImage.loadImage(videoThumbnailUrl)
                    previewImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    previewImage.setPadding(0, 0, 0, 0)
                    showFileTypeLabel = false
                }
            }

            else -> Unit
        }

        fileTypeLabel.visibility = if (showFileTypeLabel) View.VISIBLE else View.GONE

        if (showFileTypeLabel) {
            previewImage.scaleType = ImageView.ScaleType.FIT_CENTER
            previewImage.setPadding(0, previewPadding, 0, previewPadding)
            FilePreviewRenderer.render(rootView.context, previewImage, fileTypeLabel, file.mimeType, file.extension)
        }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Delegate): AttachmentThumbnailViewHolder {
            val view = inflater.inflate(R.layout.item_attachment_drawer_thumbnail, parent, false)
            val params = view.layoutParams
            // Three square items per row, leaving room for the section insets and item spacing
            val magicWidth = (view.context.resources.getDimensionPixelSize(R.dimen.drawer_items_section_horizontal_inset) +
                    view.context.resources.getDimensionPixelSize(R.dimen.drawer_attachments_item_spacing)) * 2
            // For example, a 1080 px parent with a 24 px inset and 8 px spacing gives magicWidth
            // (24 + 8) * 2 = 64 and itemWidth (1080 - 64) / 3 = 338 after integer division. The
            // height is set to match, which keeps the tile square.
            val itemWidth = (parent.width - magicWidth) / 3
            params.width = itemWidth
            params.height = itemWidth
            view.layoutParams = params
            return AttachmentThumbnailViewHolder(view, delegate)
        }
    }
}
