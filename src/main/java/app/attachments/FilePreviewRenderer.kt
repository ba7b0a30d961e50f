package app.attachments

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.zentelor.android.R
import com.zentelor.android.data.models.MediaType
import com.zentelor.android.data.models.MimeType
import java.util.Locale

/**
 * Draws the stand-in preview of a file that has no image preview: an icon for its kind of media
 * and its extension, upper-cased, as the label.
 */
object FilePreviewRenderer {

    fun render(context: Context, imageView: ImageView, extensionView: TextView, mimeType: MimeType, extension: String) {
        val icon = when (MediaType.fromMimeType(mimeType)) {
            MediaType.AUDIO -> R.drawable.ic_voice_msg
            MediaType.VIDEO -> R.drawable.ic_play
            MediaType.IMAGE, MediaType.ANIMATED_IMAGE -> R.drawable.ic_image
            MediaType.DOCUMENT, MediaType.OTHER -> R.drawable.ic_attachment
        }
        imageView.setImageDrawable(context.getDrawable(icon))
        extensionView.text = extension.uppercase(Locale.getDefault())
    }
}
