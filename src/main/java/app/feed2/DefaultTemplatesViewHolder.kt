/*
 * Row holding a nested RecyclerView of template tiles laid out by a FlexboxLayoutManager. The
 * adapter is set up once in init, and each bind turns the row's template list into tile items and
 * submits them. The delegate is handed down to every tile as its selection listener.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayoutManager
import app.resources.ResourceIds
import com.zentelor.android.R

class DefaultTemplatesViewHolder(view: View, private val delegate: DefaultTemplatesDelegate): RecyclerView.ViewHolder(view) {
    private var adapter: DefaultTemplatesAdapter

    init {
        // flex layout options
        val layoutManager =  FlexboxLayoutManager(view.context).apply {
            setFlexDirection(0)
            setJustifyContent(4)
        }

        adapter = DefaultTemplatesAdapter(delegate)
        view.findViewById<RecyclerView>(ResourceIds.threadTemplatesRecyclerView).layoutManager = layoutManager
        view.findViewById<RecyclerView>(ResourceIds.threadTemplatesRecyclerView).adapter = adapter
    }

    fun bind(item: FeedItem.TemplateListItem) {
        val items = mutableListOf<FeedItem2.TemplateItem>()

        items.addAll(item.templates.map {
            FeedItem2.TemplateItem(it)
        })

        // A null-template tile is always appended last, so 3 templates give 4 tiles and an empty
        // list still gives the start-thread tile.
        items.add(FeedItem2.TemplateItem(null))
        adapter.submitList(items.toList())
    }

    interface DefaultTemplatesDelegate : DefaultTemplateViewHolder.TemplateSelectionListener

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: DefaultTemplatesDelegate): DefaultTemplatesViewHolder {
            return DefaultTemplatesViewHolder(
                inflater.inflate(R.layout.item_default_templates_row, parent, false), delegate)
        }
    }
}
