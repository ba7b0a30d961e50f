/*
 * Maps each sealed EmailListItem subtype to its own view type and holder, and binds the list data
 * into the matching row. The number returned by getItemViewType is what onCreateViewHolder
 * switches on, and the casts in onBindViewHolder hold only while both tables agree. One host
 * object serves as the add-email, primary-selection and per-email action delegate.
 */
package app.account

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import draleza.PositionedListAdapter

class EmailItemAdapter(
    private val delegate: EmailModalHost
) : PositionedListAdapter<EmailListItem, RecyclerView.ViewHolder>() {

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is EmailListItem.TitleItem -> 0
            is EmailListItem.PrimaryEmailItem -> 1
            is EmailListItem.AddEmailItem -> 2
            is EmailListItem.UserEmailItem -> 3
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = getItem(position)
        // getItemViewType must cover every subtype because its when is an expression. Any new
        // number there also needs a branch in onCreateViewHolder, whose else throws.
        when (item) {
            is EmailListItem.TitleItem -> (holder as DescriptionHolder).bind(item.titleRes, item.description)
            is EmailListItem.PrimaryEmailItem -> (holder as PrimaryEmailHolder).bind(item.verifiedEmails, delegate)
            is EmailListItem.AddEmailItem -> (holder as AddEmailHolder).refresh()
            is EmailListItem.UserEmailItem -> (holder as UserEmailHolder).bind(
                item.email,
                item.verified,
                item.primary,
                delegate
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            0 -> DescriptionHolder.create(inflater, parent)
            1 -> PrimaryEmailHolder.create(inflater, parent)
            // Only the add-email holder takes the delegate at creation; the primary and user-email
            // holders receive it on each bind.
            2 -> AddEmailHolder.create(inflater, parent, delegate)
            3 -> UserEmailHolder.create(inflater, parent)
            else -> throw IllegalStateException("Unsupported view type")
        }
    }

    companion object EmailItemAdapterCompanion
}
