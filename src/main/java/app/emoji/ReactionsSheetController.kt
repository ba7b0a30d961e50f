/*
 * Runs an emoji picker inside a bottom sheet, with a category grid of emoji and a separate search
 * mode. show() builds the controller from the target's args plus a content id, then keeps the
 * wrapping StyledBottomSheetPresenter in a companion field that setSheetState later reads.
 * onContextAvailable creates both view models, onCreateView builds the grid, tabs, search field
 * and result list, and onViewCreated starts observing and seeds an empty query. Typing feeds
 * viewModel.searchQuery, and its observer runs the search and updates the header. Picking an emoji
 * or a result reports it to the target controller, records usage and navigates back.
 */
package app.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.tabs.TabLayout
import com.zentelor.android.R
import app.reactions.ReactionSearchAdapter
import app.reactions.ReactionsSearchResultItem
import app.reactions.ReactionsSearchViewModel
import app.resources.ResourceIds
import app.router.StyledBottomSheetPresenter
import app.viewutil.ViewUtils as KeyboardUtils
import app.analytics.ScreenType
import app.text.SimpleTextWatcher
import ui.base.BaseController
import ui.base.navigateBack
import app.decoration.DividerDecoration3
import app.decoration.SpacingDecoration2

/**
 * Serves as the click listener for both the emoji grid and the search results adapter.
 */
class ReactionsSheetController(bundle: Bundle) : BaseController(bundle),
    ReactionViewHolder.ReactionClickListener, ReactionSearchAdapter.ReactionAdapterClickListener {

    /**
     * Null when the bundle lacks the key; the pick handlers use !! on it and would then throw.
     * show() always puts it.
     */
    private val contentId = args.getString(ARG_CONTENT_ID)

    private lateinit var viewModel: EmojiPickerViewModel
    private lateinit var searchResultsViewModel: ReactionsSearchViewModel
    private lateinit var searchResultsAdapter: ReactionSearchAdapter

    private lateinit var containerView: View

    /**
     * Resolved on each access. When the target is missing or does not implement ReactionsListener,
     * picks go unreported, but usage is still recorded and the sheet still closes.
     */
    private val reactionsListener: ReactionsListener?
        get() = targetController as? ReactionsListener

    /**
     * Clearing the text fires afterTextChanged, which sets an empty query. Dropping focus fires
     * the focus listener, which switches back to the grid.
     */
    private fun clearSearchInput(searchInput: EditText) {
        searchInput.text.clear()
        searchInput.clearFocus()
        KeyboardUtils.hideKeyboard(searchInput)
    }

    /**
     * Focus selects the mode: focused shows the cancel text and search results and hides the grid,
     * unfocused does the reverse. Both branches expand the sheet, which throws if no presenter is
     * stored.
     */
    private fun updateEmptyState(hasFocus: Boolean, view: View) {
        val emptyStateTextView = view.findViewById<TextView>(ResourceIds.search_cancel)
        val emojisContainer = view.findViewById<LinearLayout>(ResourceIds.reactions_container)
        val searchResultsRecyclerView = view.findViewById<RecyclerView>(ResourceIds.reactions_search_results)

        if (hasFocus) {
            emptyStateTextView.visibility = View.VISIBLE
            emojisContainer.visibility = View.GONE
            searchResultsRecyclerView.visibility = View.VISIBLE
        } else {
            emptyStateTextView.visibility = View.GONE
            emojisContainer.visibility = View.VISIBLE
            searchResultsRecyclerView.visibility = View.GONE
        }
        setSheetState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * The view argument is ignored; the stored root view is used instead.
     */
    private fun onSearchFocusChanged(view: View, hasFocus: Boolean) {
        this.updateEmptyState(hasFocus, this.containerView)
    }

    private fun onSearchClicked(view: View) {
        clearSearchInput(containerView.findViewById(ResourceIds.search_input))
    }

    /**
     * Both observers are tied to this controller's lifecycle, so updates only arrive while it is
     * active.
     */
    private fun observeViewModels() {
        viewModel.searchQuery.observe(this) { query -> onQueryChanged(query) }
        searchResultsViewModel.results.observe(this) { items -> onFoundItemsChanged(items)  }
    }

    private fun onFoundItemsChanged(list: List<ReactionsSearchResultItem>) {
        searchResultsAdapter.submitList(list)
    }

    /**
     * Runs the search first, then picks the header from the query. An empty query shows "RECENTLY
     * USED". A non-empty query shows "RESULTS" when results has items, or the not-found block
     * otherwise. For example, "cat" with no results displays the text "cat" wrapped in quotes.
     */
    private fun onQueryChanged(query: String) {
        val containerView = containerView
        searchResultsViewModel.search(query)

        val title = containerView.findViewById<TextView>(ResourceIds.reactions_search_title)
        val notFound = containerView.findViewById<LinearLayout>(ResourceIds.reactions_search_empty)
        val notFoundTextView = containerView.findViewById<TextView>(ResourceIds.reactions_search_empty_text)

        if (query.isEmpty()) {
            title.text = "RECENTLY USED"
            title.visibility = View.VISIBLE
            notFound.visibility = View.GONE
        } else {
            // For a non-empty query, results must already hold a value, or the !! throws.
            val list = searchResultsViewModel.results.value!!
            if (list.isNotEmpty()) {
                title.text = "RESULTS"
                title.visibility = View.VISIBLE
                notFound.visibility = View.GONE
            } else {
                title.visibility = View.GONE
                notFound.visibility = View.VISIBLE
                notFoundTextView.text = "\"" + query + "\""
            }
        }
    }

    /**
     * Notifies the target, then records usage, then closes the sheet.
     */
    override fun onEmojiSelected(emojiItem: ReactionItem.EmojiItem) {
        reactionsListener?.onEmojiPicked(contentId!!, emojiItem)
        viewModel.recordEmojiUsage(emojiItem.emojiUnified)
        navigateBack()
    }

    /**
     * Observers are attached before the empty query is set, so the observer receives it and the
     * header starts as "RECENTLY USED".
     */
    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        observeViewModels()
        viewModel.searchQuery.value = ""
    }

    /**
     * Follows the same order as onEmojiSelected, recording usage by the result's emojiUnified.
     */
    override fun onReactionClick(reactionsSearchResultItem: ReactionsSearchResultItem) {
        reactionsListener?.onSearchResultPicked(contentId!!, reactionsSearchResultItem)
        viewModel.recordEmojiUsage(reactionsSearchResultItem.emojiUnified)
        navigateBack()
    }

    /**
     * Each factory ignores modelClass and always builds its own type, so each one is only valid
     * for the class it is passed with. Both view models must exist before onCreateView calls
     * viewModel.getItems(); a lateinit read before that throws.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        val factory = object : ViewModelProvider.NewInstanceFactory() {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T { return EmojiPickerViewModel(context) as T }
        }
        this.viewModel = getViewModelProvider(factory)[EmojiPickerViewModel::class.java]
        val factory2 = object : ViewModelProvider.NewInstanceFactory() {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel?> create(modelClass: Class<T>): T { return ReactionsSearchViewModel(context) as T }
        }
        this.searchResultsViewModel = getViewModelProvider(factory2)[ReactionsSearchViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, bundle: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_reactions_sheet, container, false)
        this.containerView = view

        val displayMetrics = container.context.resources.displayMetrics

        // One grid column per 48dp of screen width
        val dpWidth = displayMetrics.widthPixels / displayMetrics.density
        // Example: 1080px wide at density 3.0 is 360dp, and 360/48 = 7.5 truncates to 7 columns.
        val offset = (dpWidth / 48).toInt()
        val gridLayoutManager = GridLayoutManager(container.context, offset)
        // One listener instance is shared by the tab layout and by the scroll listener, which
        // detaches and re-attaches it.
        val tabListener = CategoryTabListener(this, gridLayoutManager)
        val emojiAdapter = ItemsAdapter(this)

        val emojiPickerContainer = containerView.findViewById<LinearLayout>(ResourceIds.reactions_container)
        // Full screen height less 76dp. For example, 2400px at density 3.0 gives 2400 − 228 =
        // 2172px.
        val emojiPickerHeight = displayMetrics.heightPixels - (76 * displayMetrics.density).toInt()

        emojiPickerContainer.layoutParams =
            LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emojiPickerHeight)

        val emojiListRecyclerView = containerView.findViewById<RecyclerView>(ResourceIds.reactions_list)

        emojiListRecyclerView.run {
            layoutManager = gridLayoutManager
            adapter = emojiAdapter
            // The lookup reads view types through the RecyclerView's adapter, so it depends on the
            // adapter set just above.
            gridLayoutManager.spanSizeLookup = EmojiSpanSizeLookup(emojiListRecyclerView, gridLayoutManager)
            emojiAdapter.submitList(viewModel.getItems())
            // Keeps the selected category tab in step with the scroll position.
            addOnScrollListener(CategoryScrollListener(gridLayoutManager, this@ReactionsSheetController, tabListener))
        }

        val categoryTabLayout = containerView.findViewById<TabLayout>(ResourceIds.category_tabs)

        viewModel.setupCategoryTabs(categoryTabLayout.context, categoryTabLayout)
        categoryTabLayout.addOnTabSelectedListener(tabListener)

        containerView.findViewById<EditText>(ResourceIds.search_input)
            .setOnFocusChangeListener { v, hasFocus -> onSearchFocusChanged(v, hasFocus) }

        // Each edit pushes the full text into searchQuery, and onQueryChanged then runs the
        // search.
        containerView.findViewById<EditText>(ResourceIds.search_input).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                viewModel.searchQuery.value = s.toString()
            }
        })

        containerView.findViewById<TextView>(ResourceIds.search_cancel)
            .setOnClickListener { v -> onSearchClicked(v) }

        searchResultsAdapter = ReactionSearchAdapter(this)

        val searchResultsRecyclerView = containerView.findViewById<RecyclerView>(ResourceIds.reactions_search_results)

        searchResultsRecyclerView.run {
            layoutManager = LinearLayoutManager(context)

            val spacing = containerView.resources.getDimensionPixelOffset(R.dimen.reactions_search_results_cell_spacing)
            addItemDecoration(SpacingDecoration2(spacing))
            addItemDecoration(DividerDecoration3(context))

            // Any change in scroll state, including coming to rest, hides the keyboard.
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    KeyboardUtils.hideKeyboard(containerView.findViewById<EditText>(ResourceIds.search_input))
                }
            })

            adapter = searchResultsAdapter
        }

        val searchResultsList = containerView.findViewById<LinearLayout>(ResourceIds.reactions_search_container)
        // Uses the same height formula as the emoji grid, so both modes fill the same space.
        val searchResultsHeight = displayMetrics.heightPixels - (76 * displayMetrics.density).toInt()

        searchResultsList.layoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, searchResultsHeight
        )

        return containerView
    }

    override fun getScreenType(): ScreenType? {
        return null
    }

    /**
     * Implemented by the target controller to receive the content id with the chosen emoji or
     * search result.
     */
    interface ReactionsListener {
        fun onEmojiPicked(contentID: String, emojiItem: ReactionItem.EmojiItem)
        fun onSearchResultPicked(contentID: String, reactionsSearchResultItem: ReactionsSearchResultItem)
    }

    /**
     * With 7 columns, a view-type-0 item spans all 7 and every other item spans 1. When the
     * adapter is null, each position spans 1.
     */
    private class EmojiSpanSizeLookup(
        private val emojiListRecyclerView: RecyclerView,
        private val gridLayoutManager: GridLayoutManager
    ) : GridLayoutManager.SpanSizeLookup() {

        // Items of view type 0 take the whole row
        override fun getSpanSize(position: Int): Int {
            val itemViewType = emojiListRecyclerView.adapter?.getItemViewType(position)
            return itemViewType?.let { viewType ->
                if (viewType == 0) {
                    gridLayoutManager.spanCount
                } else 1
            } ?: 1
        }
    }

    private class CategoryScrollListener(
        private val gridLayoutManager: GridLayoutManager,
        private val reactionsSheetController: ReactionsSheetController,
        private val categoryTabListener: CategoryTabListener
    ) : RecyclerView.OnScrollListener() {

        /**
         * On each scroll event, maps the first visible position to a category index and selects
         * that tab.
         */
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)
            val viewModel = reactionsSheetController.viewModel
            val findFirstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition()

            viewModel.categoryIndexForPosition(findFirstVisibleItemPosition).also {
                // The tab listener is detached so selecting the tab does not scroll the list
                val categoryTabLayout = reactionsSheetController.containerView.findViewById<TabLayout>(ResourceIds.category_tabs)
                // This removes every listener on the tab layout, and only categoryTabListener is
                // added back below.
                categoryTabLayout.clearOnTabSelectedListeners()

                val tab = reactionsSheetController.containerView.findViewById<TabLayout>(ResourceIds.category_tabs)
                    .getTabAt(it)
                // getTabAt returns null for an index outside the tab count, and !! then throws.
                // categoryIndexForPosition must therefore yield a valid tab index, even for
                // RecyclerView.NO_POSITION (-1) when nothing is visible.
                tab!!.select()

                reactionsSheetController.containerView.findViewById<TabLayout>(ResourceIds.category_tabs)
                    .addOnTabSelectedListener(categoryTabListener)
            }
        }
    }

    private class CategoryTabListener(
        private val reactionsSheetController: ReactionsSheetController,
        private val gridLayoutManager: GridLayoutManager
    ) : TabLayout.OnTabSelectedListener {

        /**
         * Jumps the grid so the category's first item sits at the top. For example, if
         * categoryOffsets[2] is 120, choosing the third tab puts position 120 at offset 0.
         */
        override fun onTabSelected(tab: TabLayout.Tab) {
            // Stops any fling in progress so it does not carry the list past the jump target.
            reactionsSheetController.containerView.findViewById<RecyclerView>(ResourceIds.reactions_list).stopScroll()

            val viewModel = reactionsSheetController.viewModel

            viewModel.categoryOffsets[tab.position].let { i ->
                gridLayoutManager.scrollToPositionWithOffset(i, 0)
            }
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {}

        override fun onTabReselected(tab: TabLayout.Tab) {}
    }

    companion object {

        /**
         * Holds the presenter from the last show() or setSheetInstance() call until it is
         * replaced.
         */
        @SuppressLint("StaticFieldLeak")
        private var sheetInstance: StyledBottomSheetPresenter? = null

        const val ARG_CONTENT_ID = "ReactionsSheetController.ARG_CONTENT_ID"

        /**
         * Copies all of the target's args first, so the ARG_CONTENT_ID put afterwards overrides
         * any value under the same key. Setting targetController is what lets reactionsListener
         * find the receiver of picks.
         */
        fun show(context: Context, contentID: String, targetController: BaseController): StyledBottomSheetPresenter {
            val bundle = Bundle().apply {
                putAll(targetController.args)
                putString(ARG_CONTENT_ID, contentID)
            }
            val reactionsSheetController = ReactionsSheetController(bundle)
            reactionsSheetController.targetController = targetController

            sheetInstance = StyledBottomSheetPresenter(context, targetController, reactionsSheetController, false, false)

            getSheetInstance()!!.run {
                hideHeader()
                hideButton()
                setContentPadding(0, context.resources.getDimensionPixelSize(R.dimen.bottom_sheet_content_top_margin), 0, 0)
                onDeactivated()
            }

            return getSheetInstance()!!
        }

        fun setSheetInstance(sheetInstance: StyledBottomSheetPresenter?) {
            ReactionsSheetController.sheetInstance = sheetInstance
        }

        fun getSheetInstance(): StyledBottomSheetPresenter? {
            return sheetInstance
        }

        /**
         * Throws if no presenter has been stored through show() or setSheetInstance().
         */
        fun setSheetState(state: Int) { 
            getSheetInstance()!!.setState(state)
        }
    }
}
