/*
 * Hosts the search screen: a text input, a close button, and tabs over a pager with one
 * SearchResultController per SearchResultType. Typed text goes into a SearchInputViewModel from
 * the shared provider. That view model is set in onContextAvailable, which must run before
 * onCreateView attaches the watcher that writes to it. Creating the view also starts a
 * recent-search sync and then focuses the input with the keyboard shown. Going back finishes the
 * activity with a fade, and destroying the view hides the keyboard.
 */
package search

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import com.bluelinelabs.conductor.Controller
import com.zentelor.android.R
import com.zentelor.android.data.models.SearchResultType
import app.ui.drawable.DividerOutline
import kotlinx.android.synthetic.main.controller_search.view.*
import app.navigation.BaseTabController
import ui.base.ControllerPagerAdapter
import app.text.SimpleTextWatcher
import app.analytics.ScreenType

class SearchController(bundle: Bundle):
    BaseTabController(bundle) {

    private val repository: RecentSearchRepository by lazy { getKoin().get<RecentSearchRepository>(RecentSearchRepository::class, null, null) }
    private lateinit var viewModel: SearchInputViewModel

    override fun getScreenType(): ScreenType = ScreenType.SEARCH

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        viewModel = sharedViewModelProvider().get(SearchInputViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_search, container, false)
        val context = view.context
        val pagerAdapter = SearchTypeAdapter(context, this)

        view.close_btn.setOnClickListener { onCloseClicked() }
        view.search_results_view_pager.adapter = pagerAdapter
        view.search_result_tabs.setupWithViewPager(view.search_results_view_pager)
        view.search_result_tabs.outlineProvider = DividerOutline()
        view.search_input.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(editable: Editable?) {
                viewModel.searchText.value = editable.toString()
            }
        })

        // Posted so focus and the keyboard are requested after the view is attached.
        view.post { view.focusSearchInput(this) }

        repository.syncSearches()

        return view
    }

    override fun handleBack(): Boolean {
        // Finishes the whole activity instead of popping this controller; returning true marks
        // back as handled.
        activity?.finish()
        activity?.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast)
        return true
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Resets the keyboard mode that focusSearchInput set to visible, so it does not open again
        // after leaving.
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
    }

    private fun onCloseClicked() {
        handleBack()
    }

    companion object {
        private fun View.focusSearchInput(controller: SearchController) {
            with(findViewById<EditText>(R.id.search_input)) {
                requestFocus()
                controller.activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            }
        }
    }

    class SearchTypeAdapter(
        context: Context,
        host: Controller):
        ControllerPagerAdapter<SearchResultType>(
            context,
            SearchResultType.values(),
            host) {

        override fun createController(type: SearchResultType, defaultArgs: Bundle): Controller {
            return SearchResultController(Bundle().apply {
                putAll(defaultArgs)
                // Copies the pager's default arguments and adds the type's enum name, e.g. "USER"
                // for SearchResultType.USER.
                putString("SearchResultController.ARG_SEARCH_RESULT_TYPE", type.name)
            })
        }
    }
}
