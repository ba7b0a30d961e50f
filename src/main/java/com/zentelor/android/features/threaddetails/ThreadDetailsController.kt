/*
 * Shows one thread and its comments in a list, and sends each user action on them (replies, edits,
 * follow-ups, reactions, request items, audience changes) either to the view model or straight to
 * the threads API. The thread id comes from the arguments and is used with !! throughout, so it
 * must be present before onContextAvailable creates the view model. Data flows one way: the view
 * model's live data feeds the adapter, toolbar and loading indicator through observeViewModel, and
 * most API callbacks end with viewModel.refresh() so the list reloads. A comment id passed in the
 * arguments is kept as the view model's selected content id until a list update can scroll to it.
 * A side context bar, shown as a popup on tablets and as a locked drawer otherwise, hosts a
 * separate controller for the same thread.
 */
package com.zentelor.android.features.threaddetails

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.Attachment
import com.zentelor.android.data.models.Comment
import com.zentelor.android.data.models.CommentTask
import com.zentelor.android.data.models.ContentDraft
import com.zentelor.android.data.models.ContentTask
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.Reaction
import com.zentelor.android.data.models.RenderableAttachment
import com.zentelor.android.data.models.RequestItem
import com.zentelor.android.data.models.Status
import com.zentelor.android.ui.controller.presenter.DrawerPresenter
import com.zentelor.android.ui.controller.presenter.PopupPresenter
import com.zentelor.android.ui.recyclerview.LoadState
import com.zentelor.android.ui.widget.toolbar.LargeTitleToolbar
import com.zentelor.android.ui.widget.toolbar.ToolbarItem
import app.core.UserSession
import app.threads.actions.ThreadAction
import app.threads.actions.ToastHelper
import pelvilor.ListItem
import app.api.BaseResponseCallback
import app.api.DefaultResponseCallback
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.attachments.AttachmentViewerController
import app.audience.AudiencePickerOption
import app.audience.AudienceState
import ui.base.BaseController
import ui.base.navigateBack
import ui.base.launch
import app.richtext.blocks.AttachmentSetViewProvider
import app.cache.EmojiRepository
import app.cache.ModelCache
import app.ui.commentactions.CommentAction
import app.ui.commentactions.CommentActionListener
import app.ui.commentactions.CommentActionsSheet
import app.compose.ComposerSource
import app.compose.ThreadComposerController
import app.comment.composer.CommentComposerController
import app.comment.composer.CommentDraft
import app.contenttask.ContentTaskManager
import app.decoration.DividerDecoration
import app.decoration.CompositeDecoration
import app.analytics.ScreenType
import decoration.ReactionImpactDecoration
import feed.FeedAdapter
import feed.FeedItem
import feed.ThreadCallbacks
import feed.ThreadDetailViewModel as ThreadDetailsViewModel
import app.navigation.BaseTabController
import app.peoplelist.PeopleListController
import app.emoji.ReactionItem
import app.emoji.ReactionsSheetController
import app.reactions.ReactionsSearchResultItem
import app.recentlyviewed.RecentlyViewedStore
import app.richtext2.AttachmentInfo
import app.router.ChildRouterHost
import app.drawer.ThreadDetailsController2 as ThreadDetailsContextController
import app.galvalix.GalvaLixController
import toolbar.ToolbarClicks
import app.viewutil.scrollToPositionSafely
import app.richtext.WidgetViewProviderManager
import java.util.Locale
import org.koin.core.component.inject

/**
 * Implements several callback interfaces, so the feed adapter, comment actions sheet, context
 * controller, attachment blocks, GalvaLix controller, reactions sheet and inbox snackbar actions
 * all call back into this controller.
 */
class ThreadDetailsController(bundle: Bundle) : BaseTabController(bundle),
    ThreadCallbacks,
    CommentActionListener,
    ThreadDetailsContextController.Host,
    AttachmentSetViewProvider.AttachmentDelegate,
    GalvaLixController.GalvaLixHost,
    ReactionsSheetController.ReactionsListener,
    ThreadAction.InboxAction.InboxDelegate {

    /**
     * Built in onContextAvailable and passed to the adapter in onCreateView, so onContextAvailable
     * must run before the view is created.
     */
    private lateinit var widgetViewProviderManager: WidgetViewProviderManager

    /**
     * Set in onCreateView and cleared in onDestroyView; the safe calls in refreshContextBar and
     * dismiss make both do nothing while there is no view.
     */
    private var contextBarPresenter: ChildRouterHost? = null

    /**
     * Recreated with each view and set to null in onDestroyView, so list updates arriving without
     * a view are dropped through the safe call.
     */
    private var adapter: FeedAdapter? = null
    private var items: List<FeedItem>? = null

    /**
     * Read lazily from the arguments; every use applies !!, so a missing argument throws a
     * NullPointerException at the first use.
     */
    private val threadId: String? by lazy { args.getString("ThreadDetailsController.ARG_THREAD_ID") }
    /**
     * The comment to scroll to on open; it is handed to the view model in onContextAvailable
     * rather than kept here.
     */
    private val commentId: String? by lazy { args.getString("ThreadDetailsController.KEY_COMMENT_ID") }

    private val contentTaskManager: ContentTaskManager by inject()
    private val threadLoader: RecentlyViewedStore by inject()
    private val currentAccount: UserSession by inject()
    private val threadRepository: ThreadsAPI by inject()

    /**
     * Called each time a presenter asks for its host controller, so each call builds a new context
     * controller; setting this as target lets it call back through the Host interface.
     */
    private fun createContextController(): BaseController {
        val args = Bundle().apply {
            putString("ThreadDetailsContextController.ARG_THREAD_ID", threadId)
        }
        return ThreadDetailsContextController(args).apply {
            targetController = this@ThreadDetailsController
        }
    }

    private lateinit var viewModel: ThreadDetailsViewModel

    /**
     * Does nothing without a view; it clears the loading indicator before the toast so a failed
     * request does not leave the spinner running.
     */
    private fun showUnknownError() {
        val view = view
        if (view != null) {
            setLoading(false)
            Toast.makeText(view.context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        // A custom factory is needed because the view model takes the thread id in its
        // constructor; threadId!! throws here if the argument is missing.
        viewModel = viewModelProvider(object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                @Suppress("UNCHECKED_CAST")
                return ThreadDetailsViewModel(threadId!!) as T
            }
        }).get(ThreadDetailsViewModel::class.java)
        widgetViewProviderManager = WidgetViewProviderManager.create(
            context = context,
            controller = this,
            isConditional = false,
        )
        // Stores the initial comment id in the view model, where observeViewModel reads it back
        // after each list update.
        setPendingCommentId(commentId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_thread_details, container, false)

        // Needs widgetViewProviderManager, which is set only in onContextAvailable.
        adapter = FeedAdapter(this, currentAccount, widgetViewProviderManager)

        val recyclerView = view.findViewById<RecyclerView>(R.id.list)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        recyclerView.addItemDecoration(
            CompositeDecoration(DividerDecoration(recyclerView.context))
        )
        recyclerView.addItemDecoration(ReactionImpactDecoration(view.context))
        recyclerView.clipChildren = false

        val toolbar = view.findViewById<LargeTitleToolbar>(R.id.toolbar)
        // The search button calls onSwitchRequested; the More button is kept as the anchor for the
        // tablet popup built in setupContextBarPresenter.
        toolbar.showActionButton { navigateBack() }
        toolbar.addToolbarImageButton(ToolbarItem.SearchItem(), object : ToolbarClicks.ClickListener {
            override fun onClick(toolbarItem: ToolbarClicks, view: View) = onSwitchRequested()
        })
        val button = toolbar.addToolbarImageButton(ToolbarItem.MoreItem(), object : ToolbarClicks.ClickListener {
            override fun onClick(toolbarItem: ToolbarClicks, view: View) = refreshContextBar()
        })

        // A header tap on the thread itself opens the reply composer for the thread (through
        // onDismiss); any other id scrolls the list to that comment.
        toolbar.setOnRequestHeaderClickListener(object : LargeTitleToolbar.HeaderClickListener {
            override fun onClick(contentId: String) {
                if (contentId == threadId) {
                    onDismiss()
                } else {
                    scrollToComment(contentId)
                }
            }
        })

        setupView(view)

        val drawerView = view.findViewById<DrawerLayout>(R.id.drawer_layout)
        // Locked closed so swiping does not open the drawer; the DrawerPresenter created below
        // works with this layout.
        drawerView.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)

        // Must run after the More button is added, because the popup presenter anchors to it.
        setupContextBarPresenter(view, button)

        return view
    }

    override fun onRespondToThread(commentParentId: String) {
        // The draft is looked up under the thread id, not under commentParentId, while the
        // composer opens under commentParentId.
        openCommentComposer(commentParentId, findDraftForParent(threadId!!))
    }

    override fun onRespondToComment(commentParentId: String) {
        // Uses the draft saved for this comment parent, or an empty TopLevelDraft when none is
        // cached.
        val draft = findDraftForParent(commentParentId)
        openCommentComposer(commentParentId, draft)
    }

    override fun onEditThread() {
        ThreadComposerController.start(this, ComposerSource.ThreadDraft(threadId!!), false)
    }

    override fun onFollowUp() {
        viewModel.addFollowUp(threadId!!)
    }

    /** The thread is deleted, and the screen closes once the server has removed it. */
    override fun onDeleteThread() {
        // On failure the toast is shown and the screen stays open.
        viewModel.deleteContent(threadId!!, object : StandardResponseCallback() {
            override fun onResult(result: Result<Unit>) {
                if (result is Result.Success) navigateBack() else showUnknownError()
            }
        })
    }

    fun onAccept() {
        // On success the screen closes; any other result leaves it open without a message.
        viewModel.acceptMyRequestItemsForContents(threadId!!, object : StandardResponseCallback() {
            override fun onResult(result: Result<Unit>) {
                if (result is Result.Success) {
                    this@ThreadDetailsController.navigateBack()
                }
            }
        })
    }

    override fun onCommentVote(comment: Comment, isInteractive: Boolean): Boolean {
        // Returns false without a view so the caller keeps handling the event; true means the
        // sheet was shown.
        val context = view?.context ?: return false

        // The sheet's first row offers "Follow up" until the viewer has marked this comment, then
        // "Follow up done".
        val userId = currentAccount.userId
        // If userId is null, marked is false, so the sheet offers "Follow up"; the third argument
        // is true exactly when the comment is not yet marked.
        val marked = userId != null && viewModel.thread?.isContentMarkedForFollowUpByUser(userId, comment.uid) == true
        CommentActionsSheet(context, comment, !marked, this).show()
        return true
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Observers are registered once per created view; the thread is also recorded as recently
        // viewed each time a view is created.
        observeViewModel()
        threadLoader.addRecent(threadId!!)
    }

    override fun onActiveChanged(isActive: Boolean) {
        super.onActiveChanged(isActive)
        // Reloads when the tab becomes active and stops live updates when it is not, so an
        // inactive screen does not keep updating.
        if (isActive) {
            viewModel.reload()
        } else {
            viewModel.stopUpdates()
        }
    }

    override fun getScreenType(): ScreenType = ScreenType.THREAD

    override fun getScreenParams(): Map<String, String> {
        // Analytics parameters for this screen; threadId!! throws if the argument is missing.
        return mapOf("thread_id" to threadId!!)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        // Drops the references that hold views, so they are not kept after the view is destroyed;
        // both are rebuilt in onCreateView.
        adapter = null
        contextBarPresenter = null
    }

    /* Internals */

    private fun getPendingCommentId(): String? = viewModel.getSelectedContentId()

    /**
     * Passing null clears the pending scroll target, which observeViewModel does once the comment
     * has been found.
     */
    private fun setPendingCommentId(uid: String?) {
        viewModel.setSelectedContentId(uid)
    }

    /* Listeners */

    override fun refresh() {
        viewModel.refresh()
    }

    override fun onCompleteFollowUp() {
        viewModel.removeFollowUp(threadId!!)
    }

    override fun onReplyTapped(draft: ContentDraft?) {
        // With no parent id, openCommentComposer falls back to the thread id, so the reply goes to
        // the thread itself.
        if (draft != null) {
            openCommentComposer(null, CommentDraft.fromDraft(draft))
        } else {
            openCommentComposer(null)
        }
    }

    override fun onDraftTapped(draft: ContentDraft) {
        // A tapped draft reopens under its own parent, so a draft reply to a comment stays a reply
        // to that comment.
        val commentDraft = CommentDraft.fromDraft(draft)
        openCommentComposer(draft.parentId, commentDraft)
    }

    override fun onItemSelected(item: ListItem) {
        when (item) {
            is CommentAction.MarkAsAnswer -> viewModel.markAsAnswer(item.id, item.parentId)
            is CommentAction.FollowUp -> viewModel.addFollowUp(item.id)
            is CommentAction.RemoveFollowUp -> viewModel.removeFollowUp(item.id)
            is CommentAction.DeleteComment -> {
                // Returns from onItemSelected without deleting when there is no view; deletion
                // happens only after the user confirms, and the neutral button just closes the
                // dialog.
                AlertDialog.Builder(view?.context ?: return)
                    .setMessage(R.string.confirm_delete_comment)
                    .setNeutralButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }
                    .setNegativeButton(R.string.delete) { dialog, _ ->
                        viewModel.deleteContent(item.id)
                        dialog.dismiss()
                    }
                    .show()
            }
            is CommentAction.RemoveAnswer -> viewModel.removeAnswer(item.id)
            is CommentAction.EditComment -> {
                // The draft records the comment being edited, while the composer is opened
                // under that comment's parent.
                val draft = CommentDraft.CommentReplyDraft(item.comment.uid)
                openCommentComposer(item.comment.parentId, draft)
            }
        }
    }

    override fun onNothingToAdd(id: String?) {
        // Null or blank ids are ignored; the request is sent with a default callback, so its
        // result is not shown here.
        if (id != null && id.isNotBlank()) {
            threadRepository.completeMyRequestItems(listOf(id)).enqueue(DefaultResponseCallback())
        }
    }

    override fun onGalvaLix() {
        val context = view?.context
        // Needs a context, so the call does nothing while the view is gone.
        if (context != null) {
            GalvaLixController.show(this, context, threadId!!)
        }
    }

    override fun resolveAttachment(attachmentInfo: AttachmentInfo): RenderableAttachment? {
        return viewModel.findAttachment(attachmentInfo)
    }

    override fun onAttachmentSelected(attachment: RenderableAttachment) {
        // Only Attachment instances open the viewer; other renderable attachments are ignored.
        if (attachment !is Attachment) return

        val parentId = if (attachment.parentId == threadId) {
            null // this is a thread attachment, not a comment attachment
        } else {
            attachment.parentId
        }

        // For example, an attachment whose parentId equals threadId opens with a null comment id,
        // and one on a comment opens with that comment's id.
        openAttachmentViewer(threadId!!, parentId, attachment.uid)
    }

    override fun onReactionsLongClick(reactions: List<Reaction>): Boolean {
        // An empty list returns false so the long click is not consumed.
        if (reactions.size < 1) return false

        val context = view?.context ?: return false

        // The title counts all reactions while the people list removes repeated users: three
        // reactions from two users gives the plural title for three and a list of two people.
        val title = context.resources.getQuantityString(
            R.plurals.reaction_count,
            reactions.size,
            reactions.size,
        )

        // Remove duplicate user IDs
        val userIds = reactions.map { it.userId }.distinct()
        PeopleListController.launch(
            hostController = this@ThreadDetailsController,
            context = context,
            userIds = userIds,
            title = title,
            avatarResource = EmojiRepository.getEmojiResId(context, reactions.first().emojiCode),
            pageType = ScreenType.REACTIONS_MODAL,
        )
        return true
    }

    override fun onAvatarTapped(uid: String) {
        // Does nothing when coordinator is null.
        coordinator?.openProfile(uid)
    }

    override fun onAddSomeone() {
        val resultType = RequestCode.AUDIENCE_PICKER
        // Users already in the audience are excluded from the picker; if the thread is not cached
        // the exclusion list is empty. The result returns in onActivityResult under
        // AUDIENCE_PICKER.
        val args = Bundle().apply {
            // Do not add current users
            val thread = ModelCache.ThreadCache.getById(threadId!!)
            val uids = thread?.allAudienceIds() ?: emptySet()
            val options = arrayListOf<AudiencePickerOption>(
                AudiencePickerOption.ExcludedUsers(uids.toList()),
            )
            putParcelableArrayList("AudiencePickerController.ARG_PICKER_OPTIONS", options)
        }
        launch(resultType, false, args = args, forResult = true)
    }

    /**
     * Toggles the viewer's own request item: with an active one it is deleted, otherwise one is
     * created. Without a user id nothing happens, and a thread missing from the cache takes the
     * create branch.
     */
    override fun onContextClick() {
        val userId = currentAccount.userId ?: return
        val thread = ModelCache.ThreadCache.getById(threadId!!)
        if (thread != null && thread.doesThreadHaveActiveRequestItemForUser(userId)) {
            val selfThread = ModelCache.ThreadCache.getById(threadId!!)
            val requestId = selfThread?.threadSelfRequestItemForUser(userId)?.uuid
            // Without a request id there is nothing to delete, so the method stops.
            if (requestId == null || requestId.isBlank()) return

            threadRepository.deleteSelfRequestItem(requestId).enqueue(object : StandardResponseCallback() {
                override fun onResult(result: Result<Unit>) {
                    if (result is Result.Success) {
                        viewModel.refresh()
                        val toolbar = view?.findViewById<LargeTitleToolbar>(R.id.toolbar)
                        if (toolbar != null) {
                            // The snackbar's InboxAction carries false and the deleted request id,
                            // with this controller as its delegate.
                            ToastHelper.instance.showSnackbar(
                                toolbar,
                                ThreadAction.InboxAction(
                                    viewModel.threadId,
                                    false,
                                    requestId,
                                    this@ThreadDetailsController
                                )
                            )
                        }
                    } else {
                        showUnknownError()
                    }
                }
            })
        } else {
            threadRepository.createSelfRequestItem(threadId!!).enqueue(object : BaseResponseCallback<RequestItem>() {
                override fun onResult(result: Result<RequestItem>) {
                    if (result is Result.Success) {
                        viewModel.refresh()
                        val toolbar = view?.findViewById<LargeTitleToolbar>(R.id.toolbar)
                        if (toolbar != null) {
                            // The create case passes true and the new request's uuid, which may be
                            // null if the response had no value.
                            ToastHelper.instance.showSnackbar(
                                toolbar,
                                ThreadAction.InboxAction(
                                    viewModel.threadId,
                                    true,
                                    result.value?.uuid,
                                    this@ThreadDetailsController
                                )
                            )
                        }
                    } else {
                        showUnknownError()
                    }
                }
            })
        }
    }

    /* Helpers */

    private fun observeViewModel() {
        // After each list update, the list is submitted and the pending comment id is tried; it is
        // cleared only when scrollToComment finds it, so it stays pending until a later list
        // contains that comment.
        viewModel.items.observe(this) {
            items = it

            adapter?.submitList(it ?: emptyList())

            val commentId = getPendingCommentId()
            if (commentId != null) {
                val handled = scrollToComment(commentId)
                if (handled) {
                    setPendingCommentId(null)
                }
            }
        }
        viewModel.stateData.observe(this) {
            // NOT_LOADED shows the loading indicator just as LOADING does; FAILED shows the
            // network error instead.
            when (it) {
                LoadState.LOADED -> setLoading(false)
                LoadState.LOADING -> setLoading(true)
                LoadState.NOT_LOADED -> setLoading(true)
                LoadState.FAILED -> showNetworkError()
            }
        }
        viewModel.followUpEvents.observe(this, ::handleFollowUpResult)
        viewModel.title.observe(this, ::updateToolbarTitle)
        viewModel.groupName.observe(this, ::updateToolbarSubtitle)
        viewModel.requestItems.observe(this, ::updateToolbarRequests)

        // The task observer is registered with this controller as owner, together with the
        // live-data observers above.
        contentTaskManager.taskUpdates.addObserver(this, ::handleContentTaskStatus)
    }

    private fun updateToolbarRequests(requests: Map<String, List<RequestItem>>?) {
        // A null or empty map yields an empty list, so both toolbar request sections are cleared.
        val values = requests?.let { if (it.isNotEmpty()) it.values.flatten() else emptyList() } ?: emptyList()

        // Pending means addressed to the current user and not accepted, declined, completed,
        // finished or closed by the actor; an item whose isAccepted is null counts as pending.
        val pending = values.filter { it.receiverId == currentAccount.userId && it.isAccepted != true && it.isDeclined != true && it.isCompleted != true && it.finishedAt == null && it.isClosedByActor != true }
        view?.findViewById<LargeTitleToolbar>(R.id.toolbar)?.setNewRequests(pending)

        // Accepted means isAccepted is exactly true and the item is otherwise still open; because
        // this filter needs isAccepted == true and the pending one needs != true, no item lands in
        // both lists.
        val unread = values.filter { it.receiverId == currentAccount.userId && it.isAccepted == true && it.finishedAt == null && it.isCompleted != true && it.isDeclined != true && it.isClosedByActor != true }
        view?.findViewById<LargeTitleToolbar>(R.id.toolbar)?.setAcceptedRequests(unread)
    }

    private fun handleContentTaskStatus(update: ContentTaskManager.TaskUpdate) {
        val task = update.task

        // Only edit-thread and comment tasks for this thread drive the loading indicator; a
        // completed task also reloads the list.
        if ((task is ContentTask.EditThread && task.threadId == threadId) ||
            (task is CommentTask && task.threadId == threadId)) {

            when (task.status) {
                Status.IN_PROGRESS -> setLoading(true)
                Status.NOT_STARTED -> setLoading(false)
                Status.COMPLETE -> {
                    setLoading(false)
                    viewModel.refresh()
                }
                Status.ERROR -> showUnknownError()
            }
        }

        // Checked separately: when a comment is added to this thread and the user still has an
        // active request item, the user is asked whether to mark it complete.
        if (task is ContentTask.AddComment && task.threadId == threadId && task.status == Status.COMPLETE) {
            if (viewModel.hasActiveRequestItem(task.threadId)) {
                showMarkCompletePrompt(task.threadId)
            }
        }
    }

    private fun handleFollowUpResult(result: Result<ThreadDetailsViewModel.FollowUpEvent>) {
        // Does nothing without a view or when a successful result has no value.
        val view = view ?: return

        if (result is Result.Success) {
            val value = result.value ?: return
            ToastHelper.instance.showSnackbar(
                view.findViewById<CoordinatorLayout>(R.id.main_layout),
                ThreadAction.FollowUpAction(viewModel.threadId, !value.isNowMarked, value.contentId)
            )
        } else {
            showUnknownError()
        }
    }

    private fun updateToolbarTitle(title: String) {
        view?.findViewById<LargeTitleToolbar>(R.id.toolbar)?.title = title
    }

    private fun updateToolbarSubtitle(groupName: String?) {
        view?.findViewById<LargeTitleToolbar>(R.id.toolbar)?.setSubtitle(groupName)
    }

    /**
     * parentId falls back to the thread id when commentId is null; the draft defaults to an empty
     * TopLevelDraft.
     */
    private fun openCommentComposer(commentId: String?, draft: CommentDraft = CommentDraft.TopLevelDraft()) {
        // Do not resize the window
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        CommentComposerController.open(
            host = this,
            mode = draft,
            threadId = threadId!!,
            parentId = commentId ?: threadId!!,
        )
    }

    private fun openAttachmentViewer(
        threadId: String,
        commentId: String?,
        attachmentId: String,
    ) {
        AttachmentViewerController.open(this, threadId, commentId, attachmentId)
    }

    /**
     * Returns true as soon as the view model knows the index; the actual scroll runs 250 ms later,
     * and only if the list view still exists then.
     */
    private fun scrollToComment(id: String): Boolean {
        val position = viewModel.indexOfContent(id)
        // An unknown id returns false, which keeps it pending in observeViewModel.
        if (position == -1) return false

        view?.findViewById<RecyclerView>(R.id.list)?.apply {
            postDelayed({
                scrollToPositionSafely(position)
            }, 250L)
        }
        return true
    }

    private fun showMarkCompletePrompt(threadId: String) {
        val view = view ?: return
        val context = view.context ?: return

        // "Yes" submits the request items through the view model; "No" only closes the dialog.
        androidx.appcompat.app.AlertDialog.Builder(context)
            .setTitle(R.string.mark_complete_prompt_title)
            .setPositiveButton(R.string.mark_complete_prompt_yes) { _, _ ->
                viewModel.submitRequestItems()
            }
            .setNegativeButton(R.string.mark_complete_prompt_no) { _, _ ->
                // Do nothing
            }
            .show()
    }

    private fun setLoading(isLoading: Boolean) {
        // All loading changes in this controller go through here to the refresh indicator.
        showRefreshing(isLoading)
    }

    override fun onCloseRequest(threadId: String) {
        // Closes the author's request items for this thread with a default callback, so the result
        // is not shown.
        threadRepository.closeRequestItemsByAuthorForContents(listOf(threadId), null).enqueue(DefaultResponseCallback())
    }

    /* Context Presenter */

    private fun findDraftForParent(parentId: String): CommentDraft {
        // Reads drafts from the cached thread by parent id; an uncached thread or missing draft
        // yields an empty TopLevelDraft.
        val thread = ModelCache.ThreadCache.getById(threadId!!)
        val draft = thread?.draftsByParentId?.get(parentId)
        return if (draft != null) {
            CommentDraft.fromDraft(draft)
        } else {
            CommentDraft.TopLevelDraft()
        }
    }

    private fun refreshContextBar() {
        // Delegates to the presenter's syncState; does nothing while there is no presenter.
        contextBarPresenter?.syncState()
    }

    override fun dismiss() {
        // Syncs the context bar only while its presenter is active.
        if (contextBarPresenter?.isActive == true) refreshContextBar()
    }

    private fun setupContextBarPresenter(view: View, anchor: View) {
        // The use_tablet_layout resource picks the presenter: a tablet-size popup anchored to the
        // More button, or the locked drawer with its navigation view. Both build a new context
        // controller whenever they ask for their host.
        val presenter = if (view.resources.getBoolean(R.bool.use_tablet_layout)) {
            object : PopupPresenter(
                host = this,
                anchor = anchor,
                size = PopupPresenter.PopupSize.TABLET,
            ) {
                override fun getHostController(): BaseController {
                    return createContextController()
                }
            }
        } else {
            val drawerLayout = view.findViewById<View>(R.id.drawer_layout) as DrawerLayout
            val navigationView = view.findViewById<View>(R.id.thread_details_drawer) as NavigationView
            object : DrawerPresenter(this, drawerLayout, navigationView) {
                override fun getHostController(): BaseController {
                    return createContextController()
                }
            }
        }
        contextBarPresenter = presenter
    }

    /* Update Audience */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The input mode is restored before the result code is checked, so a cancelled composer
        // also resets it. A returned draft id is then deleted through the view model.
        if (requestCode == RequestCode.COMMENT_COMPOSER.code) {
            // Restore the window settings
            activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED)
            if (resultCode != Activity.RESULT_OK) return

            val result = data?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT") ?: return
            val contentId = result.getString("CommentComposerController.RESULT_DRAFT_ID_TO_DELETE") ?: return
            viewModel.deleteContent(contentId)
        } else if (requestCode == RequestCode.AUDIENCE_PICKER.code && resultCode == Activity.RESULT_OK) {
            val result = data?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT") ?: return
            val audienceState = result.getParcelable<AudienceState>("AudiencePickerController.RESULT") ?: return

            updateAudience(
                users = audienceState.users,
                emails = audienceState.emails,
            )
        }
    }

    private fun updateAudience(users: List<String>, emails: List<String>) {
        // On success the list reloads so the new participants appear; failures show the generic
        // error.
        threadRepository.addParticipants(threadId!!, users, emails)
            .enqueue(object : StandardResponseCallback() {
                override fun onResult(result: Result<Unit>) {
                    if (result is Result.Success) {
                        viewModel.refresh()
                    } else {
                        showUnknownError()
                    }
                }
            })
    }

    override fun onRepostRequested(contentId: String) {
        val context = view?.context ?: return
        // The reaction chosen in the sheet comes back through onEmojiPicked or
        // onSearchResultPicked.
        ReactionsSheetController.show(context, contentId, this)
    }

    override fun onEmojiPicked(contentId: String, item: ReactionItem.EmojiItem) {
        // The emoji code is uppercased with the default locale, and the list reloads only when the
        // returned reaction has both this content id and that code; other results leave the list
        // as is.
        threadRepository.addReaction(contentId, item.emojiUnified.uppercase(Locale.getDefault()))
            .enqueue(object : BaseResponseCallback<Reaction>() {
                override fun onResult(result: Result<Reaction>) {
                    if (result is Result.Success) {
                        val reaction = result.value
                        if (reaction?.contentId == contentId && reaction?.emojiCode == item.emojiUnified.uppercase(Locale.getDefault())) {
                            viewModel.refresh()
                        }
                    }
                }
            })
    }

    override fun onSearchResultPicked(contentId: String, item: ReactionsSearchResultItem) {
        // Same flow as onEmojiPicked, for a reaction chosen from search results.
        threadRepository.addReaction(contentId, item.emojiUnified.uppercase(Locale.getDefault()))
            .enqueue(object : BaseResponseCallback<Reaction>() {
                override fun onResult(result: Result<Reaction>) {
                    if (result is Result.Success) {
                        val reaction = result.value
                        if (reaction?.contentId == contentId && reaction?.emojiCode == item.emojiUnified.uppercase(Locale.getDefault())) {
                            viewModel.refresh()
                        }
                    }
                }
            })
    }

    override fun onRequestHandled() {
        // Reloads once the inbox snackbar action reports that the request has been handled.
        viewModel.refresh()
    }

    override fun onDismiss() {
        // Opens the reply composer for the thread itself, with any draft saved under the thread
        // id.
        val contentId = threadId!!
        openCommentComposer(null, findDraftForParent(contentId))
    }

    companion object
}
