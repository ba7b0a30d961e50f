package draleza

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.ui.recyclerview.LoadState

/**
 * Wraps another ListAdapter. An empty list that has finished loading or failed shows one
 * empty-state row instead. Otherwise the items are mirrored one to one, so positions match the
 * inner adapter.
 */
class EmptyStateAdapter<T : DiffableItem>(
    private val adapter: ListAdapter<T, RecyclerView.ViewHolder>,
    private val emptyStateConfig: EmptyStateConfig
) : ListAdapter<DiffableItem, RecyclerView.ViewHolder>(DiffItemCallback<DiffableItem>()) {

    fun submitList(list: List<T>, loadState: LoadState) {
        val shownList = if (list.isEmpty() && (loadState == LoadState.LOADED || loadState == LoadState.FAILED)) {
            // Only raise empty state once we've actually attempted the load. Otherwise the empty-state view would show up even before
            // the actual loading has started.
            listOf(LoadStateItem(loadState))
        } else {
            // Copy the items into a List<DiffableItem> for this adapter.
            val castedList = ArrayList<DiffableItem>()
            castedList.addAll(list)
            castedList
        }
        // The inner adapter takes the same items in the step that commits this adapter's list
        // (from null, so without a diff of its own), so both hold the same items whenever a layout
        // forwards a position.
        submitList(shownList) {
            adapter.submitList(null)
            adapter.submitList(list)
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item is LoadStateItem) {
            VIEW_TYPE_EMPTY_STATE
        } else {
            // The position is forwarded unchanged; this is valid only while the two lists mirror
            // each other.
            adapter.getItemViewType(position)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != VIEW_TYPE_EMPTY_STATE) {
            adapter.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == VIEW_TYPE_EMPTY_STATE) {
            val inflater = LayoutInflater.from(parent.context)
            EmptyStateViewHolder.create(inflater, parent, emptyStateConfig)
        } else {
            adapter.onCreateViewHolder(parent, viewType)
        }
    }

    private companion object {
        /**
         * Inner view types must never be -1, or their rows would be created and bound as the empty
         * state.
         */
        const val VIEW_TYPE_EMPTY_STATE = -1
    }
}
