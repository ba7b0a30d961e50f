/*
 * Hosts a horizontal, snapping list of important items inside a single feed row. init configures
 * the layout manager, snap helper and adapter once per holder. bind submits the new list and then
 * picks the horizontal padding from the item count. The factory gives each holder its own adapter
 * wired to the router.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.LinearSnapHelper
import app.resources.ResourceIds
import com.zentelor.android.R

class ImportantCarouselViewHolder(
    private val view: View,
    private val adapter: ImportantSectionAdapter
) : RecyclerView.ViewHolder(view) {

    /**
     * Looked up once at construction and reused on every bind.
     */
    private val recyclerView = view.findViewById<RecyclerView>(ResourceIds.carouselRecyclerView)

    init {
        with(LinearLayoutManager(view.context)) {
            orientation = LinearLayoutManager.HORIZONTAL
            recyclerView.layoutManager = this
        }

        // Setup snap helper
        LinearSnapHelper().attachToRecyclerView(recyclerView)

        recyclerView.adapter = adapter
        // Always shows the overscroll effect at the ends of the carousel.
        recyclerView.overScrollMode = View.OVER_SCROLL_ALWAYS
    }

    /**
     * Bind items and set padding based on count
     */
    fun bind(data: FeedItem.GroupItem) {
        // ListAdapter diffs this list against the previous one with DiffItemCallback before
        // updating rows.
        adapter.submitList(data.items)

        // Set padding based on number of items
        if (data.items.size > 1) {
            with(recyclerView) {
                // With two or more items, the start and end paddings differ and the top and bottom
                // paddings are kept.
                setPadding(
                    view.context.resources.getDimensionPixelSize(R.dimen.important_carousel_padding_start),
                    paddingTop,
                    view.context.resources.getDimensionPixelSize(R.dimen.important_carousel_padding_end),
                    paddingBottom
                )
            }
        } else {
            // Center single item
            val padding = view.context.resources.getDimensionPixelSize(R.dimen.important_carousel_centered_padding)
            with(recyclerView) {
                // Zero or one item lands here, so a lone card gets equal padding on both sides,
                // which centers it.
                setPadding(padding, paddingTop, padding, paddingBottom)
            }
        }
    }

    companion object CarouselFactory {
        /**
         * A new adapter per holder means carousels never share a list.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: HomeScreenRouter): ImportantCarouselViewHolder {
            val adapter = ImportantSectionAdapter(delegate)
            val view = inflater.inflate(R.layout.item_important_carousel_row, parent, false)
            return ImportantCarouselViewHolder(view, adapter)
        }
    }
}
