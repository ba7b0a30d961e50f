/*
 * Hosts a modal screen where the user searches for audience items and collects them as tokens into
 * an audience. Typed text goes from AudienceTokenInput through a throttle into PickerViewModel,
 * whose results LiveData fills the RecyclerView adapter. Row taps go into AudienceViewModel, whose
 * items LiveData redraws the tokens and enables or disables the done button. View models are
 * created in onContextAvailable and observed from onAttach, which runs after onCreateView, so the
 * adapter and views exist when observers fire. The chosen AudienceState goes back to the launching
 * activity as an OK result, from the done button or from back when allowed.
 */
package app.audience

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.audience2.AudienceListController
import app.cache.ModelCache
import app.core.Throttler
import app.decoration.CompositeDecoration
import app.decoration.DividerDecoration3
import app.decoration.SimpleDivider
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.analytics.ScreenType
import app.viewutil.ViewUtils
import com.bluelinelabs.conductor.Controller
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import toolbar.TextToolbarItem
import toolbar.ToolbarClicks
import ui.base.ComposerLauncher

class AudiencePickerController(bundle: Bundle) : BaseTabController(bundle), AudienceViewHolder.Listener, AudienceTokenInput.TokenInputListener {

    /**
     * Required argument: the !! makes the first access throw if the launcher left the list out.
     */
    private val pickerOptions: ArrayList<AudiencePickerOption> by lazy {
        args.getParcelableArrayList<AudiencePickerOption>(ARG_PICKER_OPTIONS)!!
    }
    private val doneButtonTitle: String? by lazy { args.getString(ARG_DONE_BUTTON_TITLE, null) }
    private val saveOnBackPress: Boolean by lazy { args.getBoolean(ARG_SAVE_ON_BACK_PRESS, false) }
    private val existingAudience: AudienceState? by lazy { args.getParcelable<AudienceState>(ARG_EXISTING_AUDIENCE) }

    /**
     * Both view models are lateinit and assigned in onContextAvailable, so listener or observer
     * callbacks must not arrive before that.
     */
    private lateinit var searchViewModel: PickerViewModel
    private lateinit var selectedAudienceViewModel: AudienceViewModel
    private lateinit var adapter: AudienceController
    private var tokenInput: AudienceTokenInput? = null
    private var debouncer: Throttler? = null
    private var doneButton: Button? = null

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // The factory passes the options to PickerViewModel as a set, so duplicate options
        // collapse. ViewModelProvider only uses it when no PickerViewModel is stored yet.
        val factory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return PickerViewModel(pickerOptions.toSet()) as T
            }
        }
        searchViewModel = viewModelProvider(factory).get(PickerViewModel::class.java)
        selectedAudienceViewModel = viewModelProvider().get(AudienceViewModel::class.java)

        // Initialize selected audience from existing state if provided
        existingAudience?.let { state ->
            selectedAudienceViewModel.restoreState(state)
        }

        // Created with the context rather than the view. onTokenSearchText schedules through it
        // and does nothing while it is null, as after onDestroyView.
        debouncer = Throttler(300)
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Runs on every attach; observeViewModels first removes earlier observers so repeated
        // attaches don't stack callbacks.
        observeViewModels()
    }

    override fun getScreenType(): ScreenType =
        ScreenType.AUDIENCE_PICKER

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_audience_picker, container, false)

        // This controller is the row listener and receives onItemClicked and onMemberCountClicked.
        adapter = AudienceController(this)
        view.findViewById<RecyclerView>(ResourceIds.audience_picker_recycler_view).apply {
            layoutManager = LinearLayoutManager(view.context)
            this.adapter = this@AudiencePickerController.adapter
            addItemDecoration(CompositeDecoration(SimpleDivider(view.context)))
            addItemDecoration(DividerDecoration3(view.context))
        }

        // The token input gets the search bar container and its EditText, and reports search text
        // and removed tokens back through this controller's TokenInputListener methods.
        tokenInput = AudienceTokenInput(
                view.findViewById(ResourceIds.audience_picker_search_bar),
                view.findViewById(ResourceIds.audience_picker_search_bar_textView),
                this
        )

        // Set the appropriate hint text and title based on options
        val hasOnlyExcludeInvited = pickerOptions.size == 1 && pickerOptions.find { it is AudiencePickerOption.ExcludedUsers } != null
        // Example: options [ExcludedUsers] give the invite hint and title, while [Everyone] or
        // [Everyone, ExcludedUsers] give the select-audience texts, because the size must be
        // exactly 1.
        if (hasOnlyExcludeInvited) {
            view.findViewById<EditText>(ResourceIds.audience_picker_search_bar_textView).setHint(view.context.getString(R.string.invite_people_hint))
            view.findViewById<SmallToolbar>(ResourceIds.audience_picker_toolbar).title = view.context.getString(R.string.audience_picker_invite_title)
        } else {
            view.findViewById<EditText>(ResourceIds.audience_picker_search_bar_textView).setHint(view.context.getString(R.string.select_audience_hint))
            view.findViewById<SmallToolbar>(ResourceIds.audience_picker_toolbar).title = view.context.getString(R.string.audience_picker_select_audience_title)
        }

        // A null title argument falls back to the localized done string.
        val doneText = doneButtonTitle ?: view.context.resources.getString(R.string.done)

        view.findViewById<SmallToolbar>(ResourceIds.audience_picker_toolbar).apply {
            showActionButton { onBackClicked(it) }
            doneButton = addToolbarTextButton(TextToolbarItem(doneText), object : ToolbarClicks.ClickListener {
                override fun onClick(toolbarItem: ToolbarClicks, view: View) {
                    // Done always sends the result (didTapBack false), then finishes the hosting
                    // activity.
                    submitResult(false)
                    activity?.finish()
                }
            })
        }
        // Starts disabled. updateSelectedTokens enables it once at least one token is selected,
        // including tokens restored from existingAudience.
        doneButton?.isEnabled = false

        // Posted to the view's queue so focus is requested after inflation instead of during it.
        view.post { focusSearchField(view) }

        return view
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Clears references into the destroyed view so late LiveData or throttle callbacks touch
        // nothing stale.
        doneButton = null
        tokenInput = null
        debouncer = null
    }

    override fun handleBack(): Boolean {
        // Back calls submitResult(true), which sends the selection only when saveOnBackPress is
        // set, before the default back handling runs.
        submitResult(true)
        return super.handleBack()
    }

    override fun onTokensRemoved(tokens: List<AudienceItem>) {
        selectedAudienceViewModel.removeItems(tokens)
    }

    override fun onTokenSearchText(text: String) {
        // Hands the query to the throttle instead of setting it on PickerViewModel right away.
        debouncer?.schedule {
            updateSearchQuery(text)
        }
    }

    /**
     * Every tap is recorded with recordFrecency first. A MemberListItem is not added directly: its
     * list is looked up in ModelCache, and a confirmation sheet adds the whole list only in
     * onConfirm. A missing view or cache entry ends the tap silently. Any other item type is added
     * as it is.
     */
    override fun onItemClicked(item: AudienceItem) {
        searchViewModel.recordFrecency(item.uid)
        // Check if this is a user list
        if (item is AudienceItem.MemberListItem) {
            val context = view?.context ?: return
            val userList = ModelCache.UserListCache.instance.getById(item.uid) ?: return
            UserListSheets.showAndAdd(context, userList, object : UserListSheets.Callback {
                override fun onConfirm() {
                    selectedAudienceViewModel.addUserList(userList)
                }
            })
        } else {
            selectedAudienceViewModel.addItem(item)
        }
    }

    /**
     * Hides the keyboard, then opens a view of a list's or group's members. Other item types, a
     * controller without a view, or a cache miss do nothing.
     */
    override fun onMemberCountClicked(item: AudienceItem) {
        val rootView = view?.also { ViewUtils.hideKeyboard(it) } ?: return
        when (item) {
            is AudienceItem.MemberListItem -> {
                val activity = rootView.context ?: return
                val userList = ModelCache.UserListCache.instance.getById(item.uid) ?: return
                UserListSheets.show(activity, userList, this)
            }
            is AudienceItem.GroupItem -> {
                val activity = rootView.context ?: return
                val group = ModelCache.GroupCache.instance.getById(item.uid) ?: return
                AudienceListController.launchAsModal(activity, group, this)
            }
            else -> return
        }
    }

    /**
     * Sends the toolbar action button through the activity's back handling instead of finishing
     * directly.
     */
    private fun onBackClicked(view: View) {
        activity?.onBackPressed()
    }

    private fun focusSearchField(view: View) {
        view.findViewById<EditText>(ResourceIds.audience_picker_search_bar_textView).requestFocus()
    }

    private fun updateSearchQuery(query: String) {
        searchViewModel.setQuery(query)
    }

    /**
     * Removing before observing keeps one observer per LiveData for this controller, even when
     * onAttach runs several times.
     */
    private fun observeViewModels() {
        searchViewModel.results.removeObservers(this)
        selectedAudienceViewModel.items.removeObservers(this)
        searchViewModel.results.observe(this) { results ->
            updateAdapter(results)
        }

        selectedAudienceViewModel.items.observe(this) { items ->
            onSelectedChanged(items)
        }
    }

    /**
     * A null result list is treated as empty. After each new result set the list scrolls back to
     * the first row.
     */
    private fun updateAdapter(results: List<AudienceItem>?) {
        adapter.submitList(results ?: emptyList())

        view?.apply {
            findViewById<RecyclerView>(ResourceIds.audience_picker_recycler_view)?.scrollToPosition(0)
        }
    }

    /**
     * Null emissions are ignored, so the previous tokens and button state stay.
     */
    private fun onSelectedChanged(tokens: List<AudienceItem>?) {
        tokens?.let {
            updateSelectedTokens(it)
        }
    }

    private fun updateSelectedTokens(tokens: List<AudienceItem>) {
        tokenInput?.setTokens(tokens)
        doneButton?.isEnabled = tokens.isNotEmpty()
    }

    /**
     * The keyboard is always hidden. Cases: done sends the result; back with saveOnBackPress true
     * sends it; back with saveOnBackPress false makes no setResult call.
     */
    private fun submitResult(didTapBack: Boolean) {
        val audienceState = selectedAudienceViewModel.audienceState
        val sendResult = !(didTapBack && !saveOnBackPress)

        view?.findViewById<FrameLayout>(ResourceIds.audience_picker_search_bar)?.apply {
            clearFocus()
            ViewUtils.hideKeyboard(this)
        }

        if (sendResult) {
            val bundle = Bundle().apply {
                putParcelable(ARG_RESULT, audienceState)
            }

            val intent = Intent().apply {
                // The state is nested: a Bundle under ARG_RESULT, inside the intent extra
                // "ModalActivity.EXTRA_MODAL_RESULT", so readers must unwrap both levels.
                putExtra("ModalActivity.EXTRA_MODAL_RESULT", bundle)
            }

            activity?.setResult(Activity.RESULT_OK, intent)
        }
    }

    companion object {
        private const val ARG_PICKER_OPTIONS = "AudiencePickerController.ARG_PICKER_OPTIONS"
        private const val ARG_EXISTING_AUDIENCE = "AudiencePickerController.ARG_EXISTING_AUDIENCE"
        private const val ARG_DONE_BUTTON_TITLE = "AudiencePickerController.ARG_DONE_BUTTON_TITLE"
        private const val ARG_SAVE_ON_BACK_PRESS = "AudiencePickerController.ARG_SAVE_ON_BACK_PRESS"
        private const val ARG_RESULT = "AudiencePickerController.RESULT"

        /**
         * Opens the picker as a modal for result under RequestCode.AUDIENCE_PICKER. searchTypes is
         * required, while a null existingAudience or doneButtonTitle means no restored selection
         * and the default done label.
         */
        fun launch(controller: Controller, searchTypes: ArrayList<AudiencePickerOption>, existingAudience: AudienceState?, saveOnBackPress: Boolean, doneButtonTitle: String?) {
            ComposerLauncher.launch(
                    controller,
                    RequestCode.AUDIENCE_PICKER,
                    modal = true,
                    args = Bundle().apply {
                        putParcelableArrayList(ARG_PICKER_OPTIONS, searchTypes)
                        putParcelable(ARG_EXISTING_AUDIENCE, existingAudience)
                        putString(ARG_DONE_BUTTON_TITLE, doneButtonTitle)
                        putBoolean(ARG_SAVE_ON_BACK_PRESS, saveOnBackPress)
                    },
                    forResult = true
            )
        }
    }
}
