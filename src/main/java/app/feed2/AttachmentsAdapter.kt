/*
 * ListAdapter that shows RenderableAttachment items as AttachmentViewHolder rows, with
 * DiffItemCallback deciding list changes on submitList.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter

import draleza.DiffItemCallback
import com.zentelor.android.data.models.RenderableAttachment

class AttachmentsAdapter(
    private val listener: AttachmentsListener? = null
) : ListAdapter<RenderableAttachment, AttachmentViewHolder>(DiffItemCallback()) {
    /**
     * This is a subtype only, so callers pass an AttachmentsListener and every created holder
     * receives that same object as its AttachmentListener.
     */
    interface AttachmentsListener : AttachmentViewHolder.AttachmentListener

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AttachmentViewHolder {
        val inflater = LayoutInflater.from(parent.context)

        return AttachmentViewHolder.create(inflater, parent, listener)
    }

    override fun onBindViewHolder(holder: AttachmentViewHolder, position: Int) {
        val discussion = getItem(position)

        holder.bind(discussion)
    }
}
