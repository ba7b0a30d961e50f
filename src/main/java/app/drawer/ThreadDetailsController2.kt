/*
 * Shows the thread drawer, rendering a ThreadContextViewModel's item list and title through
 * ThreadItemAdapter. Row taps come back through the adapter's Delegate. Most actions are forwarded
 * to the target controller as a Host and then navigate back. Notification settings, audience lists
 * and attachment viewers are pushed or opened from here instead. The ViewModel is obtained once a
 * context is available, before the view exists, and its LiveData is observed after the view is
 * created.
 */
package app.drawer

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.attachments.AttachmentThumbnailsController
import app.attachments.AttachmentViewerController
import app.navigation.RouterPushKt.pushController
import app.notification.settings.ThreadNotificationSettingsController
import app.resources.ResourceIds
import app.analytics.ScreenType
import app.ui.audience.AudienceType
import app.ui.audience.ThreadAudienceListController
import app.decoration.DividerDecoration
import app.decoration.EdgeDecoration
import app.ui.drawable.ExpandableRowHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.zentelor.android.R
import ui.base.BaseController
import ui.base.ThreadSharer
import ui.base.navigateBack

class ThreadDetailsController2(bundle: Bundle) : BaseController(bundle), ThreadItemAdapter.Delegate {

    /**
     * Read from the arguments on first use; null when the key is absent, and then the !! calls
     * below throw.
     */
    private val threadIdLazy: Lazy<String?> =
        lazy { args.getString(ARG_THREAD_ID) }
    private var titleDecoration: ExpandableRowHolder? = null
    private val adapter = ThreadItemAdapter(this)
    private lateinit var viewModel: ThreadContextViewModel

    // -------------------------------------------------------------------------
    // Host
    // -------------------------------------------------------------------------

    interface Host {
        fun dismiss()
        fun onFollowUp()
        fun onCompleteFollowUp()
        fun onEditThread()
        fun onAddSomeone()
        fun onGalvaLix()
        fun onDeleteThread()
    }

    // -------------------------------------------------------------------------
    // UI Internal
    // -------------------------------------------------------------------------
    private fun closeDrawer() { host?.dismiss() }
    /**
     * If the target controller does not implement Host, every host call is a no-op and actions
     * only navigate back.
     */
    private val host: Host? get() = targetController as? Host
    private fun threadId(): String? = threadIdLazy.value

    /**
     * Matches DialogInterface.OnClickListener so it can serve as the delete button listener; both
     * parameters are unused.
     */
    private fun onDeleteConfirmed(d: DialogInterface, w: Int) {
        host?.onDeleteThread()
        closeDrawer()
    }


    private fun openNotificationSettings(){
        pushController(router, ThreadNotificationSettingsController(Bundle().apply {
            // The key is a literal string and has to equal the one the settings controller reads.
            // The drawer stays open underneath.
            this.putString("ThreadNotificationSettingsController.ARG_THREAD_ID", threadId())
        }))
    }
    // ── View binding ──────────────────────────────────────────────────────────────
    private fun onItemsChanged(newItems: List<DrawerItem>?) {
        // A null list is shown as empty rather than left unchanged.
        adapter.submitList(newItems ?: emptyList())
    }

    private fun onTitleChanged(threadTitle: String) {
        titleDecoration?.setTitle(threadTitle)
    }
    // ── AudienceSeeMoreViewHolder.Delegate ───────────────────────────────────────

    override fun onSeeMoreClicked(audienceType: AudienceType) {
        pushController(router, ThreadAudienceListController(Bundle().apply {
            // The audience type travels as its toString() form together with the thread id.
            putString("ThreadAudienceListController.ARG_THREAD_ID", threadId())
            putString("ThreadAudienceListController.ARG_SELECTED_TYPE", audienceType.toString())
        }))
    }

    // ── Attachment thumbnail and see-all delegates ───────────────────────────────

    override fun onAttachmentSelected(attachmentId: String) {
        threadId()?.also {
            AttachmentViewerController.open(
                this,
                it,
                null,
                attachmentId
            )
        }
    }

    override fun onSeeAllClicked() {
        val tId = threadId()!!
        AttachmentThumbnailsController.open(
            this,
            tId,
            null
        )
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.THREAD_DRAWER
    }

    // ── ThreadItemAdapter.Delegate ────────────────────────────────────
    override fun onActionSelected(action: ThreadAction) {
        // Without a view there is no context for the delete dialog, so taps that arrive after the
        // view is gone are dropped for every action.
        val itemView = view ?: return
        when (action) {
            ThreadAction.ADD_SOMEONE -> {
                host?.onAddSomeone()
                navigateBack()
            }
            ThreadAction.EDIT_THREAD -> {
                // The drawer is popped before the host is told, the reverse of the other host
                // actions.
                navigateBack(); host?.onEditThread()
            }
            ThreadAction.THREAD_HISTORY -> {
                host?.onGalvaLix() ;navigateBack()
            }
            ThreadAction.FOLLOW_UP -> {
                host?.onFollowUp()
                navigateBack()
            }
            ThreadAction.COMPLETE_FOLLOW_UP -> {
                host?.onCompleteFollowUp()
                navigateBack()
            }
            ThreadAction.NOTIFICATION_SETTINGS -> openNotificationSettings()

            ThreadAction.SHARE_THREAD -> {
                ThreadSharer.share(this, threadId()!!)
            }

            ThreadAction.DELETE_THREAD->{
                // Ask for confirmation first
                AlertDialog.Builder(itemView.context)
                    .setMessage(R.string.confirm_delete_thread)
                    .setNeutralButton(R.string.cancel, null)
                    .setNegativeButton(R.string.delete, this::onDeleteConfirmed)
                    .show()
            }

            else -> {
            }
        }

    }


    // -------------------------------------------------------------------------
    // Lifecycle
    // -------------------------------------------------------------------------
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // ViewModelProvider calls this factory only when no ThreadContextViewModel exists yet for
        // this owner, so an existing instance is reused. A missing thread id makes creation throw.
        viewModel = viewModelProvider(object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                ThreadContextViewModel(threadId()!!) as T
        })[ThreadContextViewModel::class.java]
    }

    // -------------------------------------------------------------------------
    // View lifecycle
    // -------------------------------------------------------------------------

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val root = inflater.inflate(R.layout.layout_drawer, container, false)

        val recyclerView = root.findViewById<RecyclerView>(ResourceIds.drawer_recycler_view)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = FlexboxLayoutManager(recyclerView.context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
        }
        recyclerView.addItemDecoration(DividerDecoration(recyclerView.context))
        recyclerView.addItemDecoration(EdgeDecoration(recyclerView.context))

        val titleView = root.findViewById<ConstraintLayout>(ResourceIds.drawer_title_view)
        val titleHeightDecoration =
            ExpandableRowHolder(titleView, R.string.context_bar_title_thread)
        // The title holder follows list scrolling and is kept in titleDecoration so onDestroyView
        // can detach it.
        recyclerView.addOnScrollListener(titleHeightDecoration)
        titleDecoration = titleHeightDecoration

        // Disable pull-to-refresh
        root.findViewById<SwipeRefreshLayout>(ResourceIds.drawer_swipe_refresh_layout).isEnabled = false
        return root
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // LiveData delivers the latest list and title on subscribe, so a recreated view is filled
        // at once.
        viewModel.items.observe(this) { onItemsChanged(it) }
        viewModel.title.observe(this) { onTitleChanged(it) }
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // The recycler view is looked up again because no reference to it is kept. Clearing
        // titleDecoration afterwards releases the old title view.
        titleDecoration?.also {
            val recyclerView = view.findViewById<RecyclerView>(ResourceIds.drawer_recycler_view)
            recyclerView.removeOnScrollListener(it)
        }
        titleDecoration = null
    }

    companion object {
        /**
         * Key for the thread id read by threadIdLazy; whoever builds this controller's Bundle must
         * use it.
         */
        private const val ARG_THREAD_ID = "ThreadDetailsContextController.ARG_THREAD_ID"
    }

}
