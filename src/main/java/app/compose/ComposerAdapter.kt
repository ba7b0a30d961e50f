/*
 * Lists composer templates under section titles. getItemViewType maps TemplateItem to 0 and
 * TitleItem to 1, onCreateViewHolder builds the matching holder for that number, and
 * onBindViewHolder casts to it. Template rows also receive the delegate so they can report clicks.
 */
package app.compose

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import draleza.DiffItemCallback

class ComposerAdapter(
    private val delegate: ComposerListener
) : ListAdapter<TemplateListItem, RecyclerView.ViewHolder>(DiffItemCallback<TemplateListItem>()) {
    /**
     * Adds nothing to the template click listener; it is the delegate type this adapter takes.
     */
    interface ComposerListener : TemplateRowViewHolder.OnTemplateClickListener

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is TemplateListItem.TemplateItem -> 0
            is TemplateListItem.TitleItem -> 1
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is TemplateListItem.TemplateItem -> (holder as TemplateRowViewHolder).bind(
                item,
                delegate
            )

            is TemplateListItem.TitleItem -> (holder as TemplateListHeaderViewHolder).bindTitle(
                item.titleRes
            )
        }
    }

    /**
     * Only 0 and 1 are accepted, and they must stay in step with getItemViewType; any other number
     * throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> TemplateRowViewHolder.create(inflater, parent)
            1 -> TemplateListHeaderViewHolder.create(inflater, parent)
            else -> error("Unsupported view type")
        }
    }

    companion object
}
