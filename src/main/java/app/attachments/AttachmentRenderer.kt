package app.attachments

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.viewutil.ImageViewExtensionsKt
import com.bumptech.glide.request.RequestOptions
import com.zentelor.android.R
import com.zentelor.android.data.models.RenderableAttachment
import java.util.Locale

/**
 * Shows one attachment: its preview image, file name and file type. Views the layout lacks are
 * left out, so a container holding only some of them can be bound too.
 */
object AttachmentRenderer {

    fun createView(inflater: LayoutInflater, parent: ViewGroup): View =
        inflater.inflate(R.layout.item_attachment_thumbnail, parent, false)

    /**
     * The preview prefers the mid-size image, then any smaller one, then the download URL, which
     * is the local path while an upload is pending.
     */
    fun bind(view: View, attachment: RenderableAttachment) {
        val file = attachment.file()
        view.findViewById<ImageView?>(R.id.preview_image)?.let { image ->
            val urls = file.urls
            val url = urls.image512 ?: urls.image168 ?: urls.image64 ?: urls.downloadURL
            ImageViewExtensionsKt.loadImage(image, url ?: "", RequestOptions(), R.drawable.ic_image)
        }
        view.findViewById<TextView?>(R.id.filename_label)?.text = attachment.title() ?: file.downloadFilename
        view.findViewById<TextView?>(R.id.file_type_label)?.text = file.extension.uppercase(Locale.getDefault())
    }
}
