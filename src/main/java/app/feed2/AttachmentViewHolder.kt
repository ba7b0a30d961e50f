/*
 * Binds one RenderableAttachment into a row view that AttachmentRenderer both creates and fills,
 * and forwards row taps to an optional AttachmentListener. Factory.create builds the view once,
 * and bind is then called for each item shown in it.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import app.attachments.AttachmentRenderer
import com.zentelor.android.data.models.RenderableAttachment

class AttachmentViewHolder(
    view: View,
    val listener: AttachmentListener?
) : RecyclerView.ViewHolder(view) {

    interface AttachmentListener {
        fun onAttachmentSelected(attachment: RenderableAttachment)
    }

    /**
     * With a null listener this call sets no click handler, so a tap does nothing here.
     */
    fun bind(attachment: RenderableAttachment) {
        AttachmentRenderer.bind(itemView, attachment)

        listener?.let {
            itemView.setOnClickListener {
                listener.onAttachmentSelected(attachment)
            }
        }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, listener: AttachmentListener?): AttachmentViewHolder {
            val view = AttachmentRenderer.createView(inflater, parent);

            return AttachmentViewHolder(view, listener)
        }
    }
}
