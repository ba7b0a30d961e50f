/*
 * Wraps a view inflated from the recent-search header layout in a RecyclerView holder; create
 * passes attachToRoot false, so the RecyclerView attaches the view itself.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R

class RecentSearchHeaderHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): RecentSearchHeaderHolder {
            val view = inflater.inflate(R.layout.item_recent_search_header, parent, false)
            return RecentSearchHeaderHolder(view)
        }
    }
}
