/*
 * Binds one mention suggestion into an inflated widget_mention row. The name goes in the text
 * view, and the image view shows either a picture loaded from a user mention's extraValue or a
 * fixed icon chosen by the mention's subtype.
 */
package app.mentions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.viewutil.ImageViewExtensionsKt
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.request.RequestOptions
import com.zentelor.android.R

/**
 * A suggestion row: the name, with the user's picture, or the icon of the mention's kind.
 */
class MentionHolder private constructor(val itemView: View) {

    private val image: ImageView = itemView.findViewById(R.id.mention_image)
    private val name: TextView = itemView.findViewById(R.id.mention_name)

    fun bind(item: Mention) {
        name.text = item.displayName
        // Every branch sets the image, so a reused row never keeps the previous mention's picture.
        // A null extraValue is passed as an empty string, and the picture is cropped to a circle
        // with the person placeholder as fallback.
        when (item) {
            is Mention.UserMention -> ImageViewExtensionsKt.loadImage(
                image, item.extraValue ?: "", RequestOptions().transform(CircleCrop()), R.drawable.ic_person_placeholder
            )
            is Mention.ThreadMention -> image.setImageResource(R.drawable.ic_mention_thread)
            is Mention.UserListMention -> image.setImageResource(R.drawable.ic_mention_thread)
            is Mention.InvitationMention -> image.setImageResource(R.drawable.ic_mail)
            is Mention.NamedMention -> image.setImageResource(R.drawable.ic_person_placeholder)
        }
    }

    companion object {
        /**
         * The row is inflated without being attached to the parent.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): MentionHolder =
            MentionHolder(inflater.inflate(R.layout.widget_mention, parent, false))
    }
}
