/*
 * Shows people-list items as user rows through ListAdapter, which diffs each list passed to
 * setItems against the current one.
 */
package app.peoplelist

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import draleza.DiffItemCallback

/**
 * Rows of the people list; every row is a user.
 */
class PeopleListAdapter : ListAdapter<PeopleListItem, UserViewHolder>(DiffItemCallback<PeopleListItem>()) {

    fun setItems(items: List<PeopleListItem>) {
        submitList(items)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder =
        UserViewHolder.create(LayoutInflater.from(parent.context), parent)

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        // UserItem is the only case handled here, and one view type serves every position.
        when (val item = getItem(position)) {
            is PeopleListItem.UserItem -> holder.bind(item)
        }
    }
}
