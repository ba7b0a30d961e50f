/*
 * Shows a list of dropdown items passed in through the arguments bundle and hands a tapped item to
 * the target controller. onCreateView inflates the layout, gives the list a vertical
 * LinearLayoutManager and an adapter built with this controller as its row click listener, then
 * submits the items.
 */
package app.dropdown

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.analytics.ScreenType
import app.resources.ResourceIds
import com.zentelor.android.R
import ui.base.BaseController

class DropdownMenuController(bundle: Bundle) : BaseController(bundle), DropdownItemViewHolder.ItemClickListener {

    /**
     * Read from args on first use; the !! makes the first access throw if the list was never put
     * in the bundle.
     */
    private val items: List<DropdownItem> by lazy { args.getParcelableArrayList<DropdownItem>(ARG_ITEMS)!! }
    /**
     * Looked up on each click; if there is no target, or it is not a DropdownItemListener, the
     * safe cast gives null and the selection is dropped.
     */
    private val dropdownListener get() = targetController as? DropdownItemListener

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_dropdown_menu, container, false)

        val adapter = DropdownAdapter(this)

        view.findViewById<RecyclerView>(ResourceIds.dropdownList).apply {
            layoutManager = LinearLayoutManager(view.context)
            this.adapter = adapter
        }

        adapter.submitList(items)

        return view
    }

    /**
     * Null when no page type was put in the arguments.
     */
    override fun getScreenType(): ScreenType? = args.getParcelable(ARG_PAGE_TYPE)

    override fun onItemClick(item: DropdownItem) {
        dropdownListener?.onItemSelected(item)
    }

    interface DropdownItemListener {
        fun onItemSelected(item: DropdownItem)
    }

    companion object {
        private const val ARG_ITEMS = "DropdownMenuController.ARG_ITEMS"
        private const val ARG_PAGE_TYPE = "DropdownMenuController.ARG_PAGE_TYPE"
    }
}
