/*
 * Binds one File into a thumbnail row. The row gets the filename label, a click listener that
 * reports the attachment id to the Callback, and a preview. The preview is either a remote image
 * or a type icon drawn by FilePreviewRenderer. Instances come from create, which inflates
 * item_attachment_thumbnail without attaching it to the parent. bind may then run many times as
 * the holder is recycled.
 */
package app.attachments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.data.models.File
import com.zentelor.android.data.models.MediaType

class AttachmentThumbnailViewHolder(view: View, private val delegate: Callback) : RecyclerView.ViewHolder(view) {
    private val root: View
    private val previewImage: ImageView
    private val filenameLabel: TextView
    private val fileTypeLabel: TextView

    init {
        this.root = view
        previewImage = root.findViewById(ResourceIds.preview_image)
        filenameLabel = root.findViewById(ResourceIds.filename_label)
        fileTypeLabel = root.findViewById(ResourceIds.file_type_label)

        // Clips the image to the view's outline, so loaded previews are trimmed to the shape of
        // the background.
        previewImage.clipToOutline = true
    }

    fun bind(attachmentId: String, file: File) {
        previewImage.setOnClickListener { delegate.onAttachmentClicked(attachmentId) }
        filenameLabel.text = file.downloadFilename

        // set preview image
        var shouldRenderIcon = true
        // Videos use the videoThumbnail168 URL, and images and animated images use the image168
        // URL. Any other media type, or a null URL, leaves shouldRenderIcon true so the icon path
        // runs.
        when (file.mediaType) {
            MediaType.VIDEO -> {
                val previewUrl = file.urls.videoThumbnail168
                if (previewUrl != null) {
                    previewImage.loadImage(previewUrl)
                    previewImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    shouldRenderIcon = false
                }
            }
            MediaType.IMAGE, MediaType.ANIMATED_IMAGE -> {
                val previewUrl = file.urls.image168
                if (previewUrl != null) {
                    previewImage.loadImage(previewUrl)
                    previewImage.scaleType = ImageView.ScaleType.CENTER_CROP
                    shouldRenderIcon = false
                }
            }
            else -> {
                // file has no preview image
            }
        }

        // Every path sets both the scaleType and the label visibility, because a recycled holder
        // may still carry the values from a previous file.
        fileTypeLabel.visibility = if (shouldRenderIcon) View.VISIBLE else View.GONE
        if (shouldRenderIcon) {
            previewImage.scaleType = ImageView.ScaleType.CENTER
            FilePreviewRenderer.render(
                root.context, previewImage, fileTypeLabel, file.mimeType, file.extension
            )
        }
    }

    interface Callback {
        fun onAttachmentClicked(attachmentId: String)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Callback): AttachmentThumbnailViewHolder {
            val view = inflater.inflate(R.layout.item_attachment_thumbnail, parent, false)
            return AttachmentThumbnailViewHolder(view, delegate)
        }
    }
}
