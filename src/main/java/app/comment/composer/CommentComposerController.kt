/*
 * Runs the modal screen for writing a new comment or reply, or for editing an existing comment,
 * and turns its text into content tasks. The launch bundle supplies the thread, the parent, the
 * draft mode and a random session key, and that key finds the shared ContentSessionManager. The
 * session feeds draft ids and pending attachments back into the controller. ComposerPresenter
 * wraps the edit text: each text change updates the header's submit state and schedules a
 * debounced draft save. Back, submit and close either queue a DraftComment, AddComment or
 * EditComment task on ContentTaskManager, or end the activity with a result bundle.
 */
package app.comment.composer

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.LifecycleObserver
import app.analytics.ScreenType
import app.cache.ContentCache
import app.cache.ModelCache
import app.contenttask.ContentSessionManager
import app.contenttask.ContentTaskManager
import app.contenttask.ContentTaskManager.TaskUpdate
import app.core.ThreadSafeQueue
import app.core.Throttler
import app.core.WeakObserverList
import app.mentions.ComposerPresenter
import app.mentions.ContentParams
import app.mentions.ImagePickerHandler
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.richtext.RichTextCodec
import audio.VoiceMemo
import audio.VoiceMemoController
import com.esafirm.imagepicker.features.ReturnMode
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.ContentTask
import com.zentelor.android.data.models.ExpandedThread
import com.zentelor.android.data.models.PendingAttachment
import com.zentelor.android.data.models.randomUUID
import com.zentelor.android.features.threaddetails.composer.DefaultCommentComposerHeader
import com.zentelor.android.features.threaddetails.composer.ReplyComposerHeader
import com.zentelor.android.ui.widget.content.ContentEditTextView
import com.zentelor.android.ui.widget.content.TextActionsView
import org.koin.core.component.inject
import ui.base.BaseController
import ui.base.launch

/**
 * The controller passes itself to ComposerPresenter twice: once as the host and once as the
 * listener for image and voice memo requests.
 */
class CommentComposerController(
    args: Bundle
) : BaseTabController(args),
    VoiceMemoController.ReceiveVoiceMemo,
    ComposerPresenter.Listener {

    private val documentConverter by inject<RichTextCodec>()
    private val taskQueue by inject<ContentTaskManager>()
    private val contentFormatter by inject<ContentCache>()

    /**
     * The ids and the mode are read once from the launch bundle. Later code unwraps threadId,
     * parentId and composerKey with !!, so a bundle built outside open() without them throws.
     */
    private val threadId: String? = args.getString(ARG_THREAD_ID)
    private val parentId: String? = args.getString(ARG_PARENT_ID)
    private val composerKey: String? = args.getString(ARG_C)
    /**
     * Example: threadId "t1" with parentId "t1" is a top-level comment (false), while parentId
     * "c9" under "t1" is a reply (true).
     */
    private val isReply = parentId != threadId
    /**
     * This is replaced by applyDraftAttachments once the session reports a saved draft, so later
     * saves update that draft instead of creating a new one.
     */
    private var draft: CommentDraft? = args.getParcelable(ARG_MODE)
    private var composerController: ComposerPresenter? = null
    private var header: ComposerHeader? = null
    private var viewModel: ContentSessionManager? = null
    /**
     * Cancelled and nulled in onDestroyView, so a scheduled save cannot fire after the view is
     * gone.
     */
    private var draftDebouncer: Throttler? = Throttler(4000)

    /**
     * A brand-new top-level comment that is still empty is closed without saving. Every other case
     * queues a draft when there is something to store, releases the session and falls back to the
     * default back handling. If the view is already gone, isEmpty is false and the save path runs.
     */
    override fun handleBack(): Boolean {
        if (draft is CommentDraft.TopLevelDraft) {
            val isEmpty = view?.findViewById<ContentEditTextView>(ResourceIds.edit_text_view)
                    ?.isEmptyOrMarkerOnly() ?: false
            if (isEmpty) {
                closeComposer()
                return true
            }
        }
        saveDraft()
        viewModel?.release()
        return super.handleBack()
    }

    override fun getScreenType() = ScreenType.COMMENT_COMPOSER

    /**
     * Only the first picked image is used, which matches the single() selection in
     * onImagePickRequested.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (ImagePickerHandler.isPickedResult(
                requestCode,
                resultCode,
                data
            )
        ) {
            val image = com.esafirm.imagepicker.features.ImagePicker.getFirstImageOrNull(data)
            if (image != null) {
                composerController?.addImageAttachment(image.path)
            }
        }
    }

    override fun onImagePickRequested() {
        val context = view?.context ?: return
        ImagePickerHandler(this)
            .returnMode(ReturnMode.GALLERY_ONLY)
            .toolbarImageTitle(context.getString(R.string.composer_select_an_image))
            .single()
            .start()
    }


    override fun onViewCreated(view: View) {
        super.onViewCreated(view)

        // Observers are registered before the session's current lists are read. Updates that
        // arrived before this view existed are then replayed directly, so a draft uid saved
        // earlier in the same session is not lost on view recreation.
        val viewModel = ContentSessionManager.SessionRegistry.getOrCreate(composerKey!!).apply {
            taskUpdatesFlow.addObserver(this) { onAttachmentsChanged(it) }
            applyDraftAttachments(taskUpdates2)
            attachmentUpdatesFlow.addObserver(this) { onAttachmentsAdded(it) }
            addAttachments(attachments)
        }
        this.viewModel = viewModel
    }

    override fun onVoiceMemoRequested() {
        val context = view?.context ?: return
        VoiceMemoController.show(context, this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedInstanceState: Bundle?
    ): View {
        val view =
            inflater.inflate(R.layout.controller_comment_composer, container, false).apply {
                // Shadows the outer context with the inflated view's context, so the presenter is
                // built with a context that belongs to the view.
                val context = context

                val textActionsView = findViewById<TextActionsView>(ResourceIds.text_actions_view)
                val editText = findViewById<ContentEditTextView>(ResourceIds.edit_text_view)
                val attachmentGroup = findViewById<FrameLayout>(ResourceIds.text_view_container)

                val editTextController =
                    ComposerPresenter(
                        context,
                        this@CommentComposerController,
                        textActionsView,
                        editText,
                        attachmentGroup,
                        this@CommentComposerController
                    )

                composerController = editTextController
                // Every text change flows into onTextChanged, which refreshes the submit button
                // and restarts the debounced draft save.
                editTextController.textChanges?.addObserver(this@CommentComposerController) { onTextChanged(it) }

                // Only a top-level draft whose parent differs from the thread gets the reply
                // header. Edits (CommentReplyDraft) and plain top-level comments use the default
                // header.
                header = if (this@CommentComposerController.draft is CommentDraft.TopLevelDraft && isReply) {
                    val viewStub = findViewById<ViewStub>(
                        ResourceIds.reply_composer_header_viewstub
                    )
                    ReplyComposerHeader(viewStub.inflate(), this@CommentComposerController)
                } else {
                    val viewStub = findViewById<ViewStub>(
                        ResourceIds.default_comment_composer_header_viewstub
                    )
                    DefaultCommentComposerHeader(viewStub.inflate(), this@CommentComposerController)
                }
                // The header only exists after its ViewStub is inflated, so the divider is pinned
                // below the header at this point, once it is in the layout.
                ConstraintSet().apply {
                    clone(
                        findViewById<ConstraintLayout>(
                            ResourceIds.comment_composer_layout
                        )
                    )
                    connect(
                        R.id.divider,
                        ConstraintSet.TOP,
                        R.id.comment_composer_header,
                        ConstraintSet.BOTTOM,
                        0
                    )
                    applyTo(
                        findViewById<ConstraintLayout>(
                            ResourceIds.comment_composer_layout
                        )
                    )
                }

                findViewById<ContentEditTextView>(ResourceIds.edit_text_view).apply {
                    setHint(if (isReply) R.string.reply_hint else R.string.comment_hint)
                    // The suggestion context uses whatever the caches hold. A missing thread or
                    // group leaves groupId or orgId null instead of failing, but a null threadId
                    // throws here.
                    val thread =
                        ModelCache.ThreadCache.instance.getById(threadId!!) as ExpandedThread?
                    val groupId = thread?.groupId
                    val group = groupId?.let { ModelCache.GroupCache.instance.getById(it) }
                    val orgId = group?.orgId
                    setSuggestionContext(ContentParams(threadId, groupId, orgId, null))
                }

                // The header's focus events act as the submit trigger.
                header?.focusEvents?.addObserver(this@CommentComposerController) { onSubmitRequested() }

                updateHeaderState()
                // Deferred with post so focus and the draft content are applied after the view
                // hierarchy is attached. By then composerController and header are already set for
                // updateContentFromMode.
                post {
                    focusEditText(this)
                }
            }
        return view
    }

    override fun onReceive(voiceMemo: VoiceMemo) {
        composerController?.addVoiceMemo(voiceMemo)
    }

    /**
     * detach() is used here rather than release(), so a view teardown keeps the session that back,
     * submit and close explicitly release.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        composerController = null
        draftDebouncer?.cancelPending()
        draftDebouncer = null
        header = null
        viewModel?.detach()
        viewModel = null
    }

    /**
     * Example: a saved top-level draft with uid "d1" on a reply yields {draft_id=d1,
     * is_reply=true}. Other draft types only report is_reply.
     */
    override fun getScreenParams(): Map<String, String> {
        val params =
            mutableMapOf<String, String>()
        draft?.let {
            if (it is CommentDraft.TopLevelDraft) {
                if (it.uid != null) {
                    params["draft_id"] = it.uid
                }
            }
        }
        params["is_reply"] = this.isReply.toString()
        return params
    }

    private fun focusEditText(view: View) {
        val editText = view.findViewById<ContentEditTextView>(ResourceIds.edit_text_view)
        editText.requestFocus()
        updateContentFromMode()
    }

    /**
     * Implemented by the two header classes chosen in onCreateView. focusEvents drives submission,
     * and bindMode is called from updateContentFromMode with the current draft.
     */
    interface ComposerHeader : LifecycleObserver {
        val focusEvents: WeakObserverList<Unit>
        fun bindMode(threadId: String, parentId: String, isReply: Boolean, draft: CommentDraft)
        fun setSubmitEnabled(enabled: Boolean)
    }

    /**
     * Queues the current text as a draft; returns whether a draft task was queued.
     */
    private fun saveDraft(): Boolean {
        // Without an attached controller there is no view to read text from. Any pending debounced
        // save is cancelled so the same content is not queued twice.
        if (!isAttached()) return false
        draftDebouncer?.cancelPending()
        val task: ContentTask? = when (val currentDraft = draft) {
            is CommentDraft.TopLevelDraft -> {
                val document = currentDocumentBuilder().documentToString()
                val attachments =
                    getAttachmentUids()

                val uid = currentDraft.uid
                // For an existing top-level draft, a task is queued only when the serialized
                // document differs from the stored rawDocument, so backing out of an unchanged
                // draft queues nothing.
                if (uid != null) {
                    // Update existing draft if content changed
                    if (document != currentDraft.rawDocument) {
                        ContentTask.DraftComment(
                            draftId = uid,
                            documentString = document,
                            sessionId = composerKey!!,
                            threadId = threadId!!,
                            parentId = parentId!!,
                            pendingAttachmentIds = attachments
                        )
                    } else null
                } else {
                    // New draft
                    ContentTask.DraftComment(
                        documentString = document,
                        sessionId = composerKey!!,
                        threadId = threadId!!,
                        parentId = parentId!!,
                        pendingAttachmentIds = attachments
                    )
                }
            }
            is CommentDraft.CommentReplyDraft -> {
                // Edit drafts are saved only when the text is non-empty. The draftId is null until
                // the session reports one, and existingCommentId ties the draft to the comment
                // being edited.
                val builder = currentDocumentBuilder()
                if (builder.isNotEmpty()) {
                    val document = builder.documentToString()
                    val attachments =
                        getAttachmentUids()
                    ContentTask.DraftComment(
                        documentString = document,
                        sessionId = composerKey!!,
                        threadId = threadId!!,
                        parentId = parentId!!,
                        pendingAttachmentIds = attachments,
                        existingCommentId = currentDraft.commentId,
                        draftId = currentDraft.uid
                    )
                } else null
            }

            else -> null
        }

        // The return value is true exactly when a DraftComment task was handed to the queue.
        return if (task != null) {
            taskQueue.addTask(task)
            true
        } else {
            false
        }
    }

    private fun scheduleDraftSave() {
        // Each call goes through the throttler, so rapid typing results in a save only after
        // typing pauses, as configured by the Throttler(4000) field.
        draftDebouncer?.schedule { saveDraft() }
    }

    /**
     * Fills the editor from the current mode and throws if draft is null. A top-level draft shows
     * its stored document, if any. An edit shows its saved draft only when both uid and
     * rawDocument exist, and otherwise falls back to the original comment text and attachments
     * from the thread cache.
     */
    private fun updateContentFromMode() {
        header?.bindMode(threadId!!, parentId!!, isReply, draft!!)
        when (val currentDraft = draft) {
            is CommentDraft.TopLevelDraft -> {
                val rawDocument = currentDraft.rawDocument
                if (rawDocument != null) {
                    val text = contentFormatter.render(rawDocument)
                    composerController?.setTextAndAttachments(text)
                }
            }

            is CommentDraft.CommentReplyDraft -> {
                if (currentDraft.uid != null && currentDraft.rawDocument != null) {
                    val text = contentFormatter.render(currentDraft.rawDocument)
                    composerController?.setTextAndAttachments(text)
                } else {
                    val thread = ModelCache.ThreadCache.instance.getById(threadId!!) as ExpandedThread?
                    val comment = thread?.findChildContent(currentDraft.commentId)
                    if (comment != null) {
                        composerController?.setTextAndAttachments(
                            comment.contentHolder().text,
                            comment.contentHolder().attachments
                        )
                    }
                }
            }

            else -> {}
        }
        // Runs after any text replacement so spans for the newly set content are rebuilt, even
        // when no content was set.
        composerController?.refreshSpans()
    }

    private fun updateHeaderState() {
        view?.apply {
            val editText = findViewById<ContentEditTextView>(ResourceIds.edit_text_view)
            // Submit is enabled unless the editor is empty or holds only a marker, the same test
            // submitComment uses to refuse.
            val enabled = !editText.isEmptyOrMarkerOnly()
            header?.setSubmitEnabled(enabled)
        }
    }

    /**
     * Top-level drafts become AddComment and edit drafts become EditComment, both carrying the
     * draft uid so the task can refer to the draft. Any other mode returns without queuing or
     * closing.
     */
    private fun submitComment() {
        val view = view ?: return
        val editText = view.findViewById<ContentEditTextView>(ResourceIds.edit_text_view)
        if (editText.isEmptyOrMarkerOnly()) return

        val task = when (val currentMode = draft) {
            is CommentDraft.TopLevelDraft -> {
                ContentTask.AddComment(
                    documentString = currentDocumentBuilder().documentToString(),
                    sessionId = composerKey!!,
                    threadId = threadId!!,
                    parentId = parentId!!,
                    draftId = currentMode.uid,
                    pendingAttachmentIds = getAttachmentUids()
                )
            }
            is CommentDraft.CommentReplyDraft -> {
                ContentTask.EditComment(
                    documentString = currentDocumentBuilder().documentToString(),
                    sessionId = composerKey!!,
                    commentId = currentMode.commentId,
                    threadId = threadId!!,
                    parentId = parentId!!,
                    draftId = currentMode.uid,
                    pendingAttachmentIds = getAttachmentUids()
                )
            }
            else -> return
        }

        taskQueue.addTask(task)

        // A null draft id leaves the result bundle empty, so no draft id is reported back after a
        // submit.
        finishWithDraftId(null)
    }

    /**
     * Reached only from handleBack when a top-level draft is empty. A saved draft uid is returned
     * as a draft to delete with RESULT_OK; with no saved draft the activity ends with
     * RESULT_CANCELED.
     */
    private fun closeComposer() {
        val uid = (draft as? CommentDraft.TopLevelDraft)?.uid
        if (uid != null) {
            finishWithDraftId(uid)
        } else {
            viewModel?.release()
            activityOrNull()?.apply {
                setResult(Activity.RESULT_CANCELED)
                finish()
            }
        }
    }

    /**
     * Releases the session before finishing. The bundle is nested under the modal result extra
     * key, and it holds ARG_RESULT_DRAFT_ID_TO_DELETE only when draftId is non-null.
     */
    private fun finishWithDraftId(draftId: String?) {
        viewModel?.release()
        val payload = Bundle().apply {
            if (draftId != null) {
                putString(ARG_RESULT_DRAFT_ID_TO_DELETE, draftId)
            }
        }
        val result = Intent().apply {
            putExtra("ModalActivity.EXTRA_MODAL_RESULT", payload)
        }
        activityOrNull()?.apply {
            setResult(Activity.RESULT_OK, result)
            finish()
        }
    }

    /**
     * Returns an empty builder when the view is gone, so callers serialize an empty document
     * instead of failing.
     */
    private fun currentDocumentBuilder(): SpannableStringBuilder {
        return view?.findViewById<ContentEditTextView>(ResourceIds.edit_text_view)
            ?.getTextForDocumentConversion()
            ?: SpannableStringBuilder()
    }

    /**
     * Converts the spans to a document with RichTextCodec and then serializes that document to
     * JSON. This string is what saveDraft compares against rawDocument.
     */
    private fun SpannableStringBuilder.documentToString(): String {
        return documentConverter.toJson(documentConverter.toDocument(this))
    }

    /**
     * Null when the presenter has already been cleared in onDestroyView; tasks then receive null
     * rather than an empty list.
     */
    private fun getAttachmentUids(): List<String>? {
        return composerController?.getPendingAttachments()?.map { it.uid }
    }

    private fun onTextChanged(text: CharSequence) {
        updateHeaderState()
        scheduleDraftSave()
    }

    private fun onSubmitRequested() {
        submitComment()
    }

    private fun addAttachments(taskUpdates: List<PendingAttachment>) {
        taskUpdates.forEach {
            composerController?.addPendingAttachment(it)
        }
    }

    /**
     * Only the first update is considered. A DraftComment with a uid replaces the mode: an edit
     * keeps its commentId, and every other mode, including null, becomes a TopLevelDraft with that
     * uid and document.
     */
    private fun applyDraftAttachments(taskUpdates: List<TaskUpdate>) {
        val task = taskUpdates.firstOrNull()
        val document = task?.task as? ContentTask.DraftComment
        val uid = task?.uid
        if (uid != null && document != null) {
            val newMode = when (val currentDraft = draft) {
                is CommentDraft.CommentReplyDraft -> {
                    CommentDraft.CommentReplyDraft(
                        commentId = currentDraft.commentId,
                        uid = uid,
                        rawDocument = document.documentString
                    )
                }

                else -> {
                    CommentDraft.TopLevelDraft(
                        uid = uid,
                        rawDocument = document.documentString
                    )
                }
            }
            draft = newMode
        }
    }


    /**
     * Draining empties the shared queue, so each update is applied once even though the observer
     * may fire again.
     */
    private fun onAttachmentsChanged(taskUpdates: ThreadSafeQueue<TaskUpdate>?) {
        val taskUpdates = taskUpdates?.drain() ?: return
        applyDraftAttachments(taskUpdates)
    }

    /**
     * As with task updates, draining ensures each pending attachment is added to the presenter
     * only once.
     */
    private fun onAttachmentsAdded(attachments: ThreadSafeQueue<PendingAttachment>?) {
        val attachments = attachments?.drain() ?: return
        addAttachments(attachments)
    }

    companion object {
        /**
         * Each launch gets a fresh random session key, so every composer instance gets its own
         * ContentSessionManager from the registry.
         */
        fun open(
            host: BaseController,
            mode: CommentDraft,
            threadId: String,
            parentId: String
        ) {
            host.launch(
                requestCode = RequestCode.COMMENT_COMPOSER,
                modal = true,
                args = Bundle().apply {
                    putString(ARG_THREAD_ID, threadId)
                    putString(ARG_PARENT_ID, parentId)
                    putParcelable(ARG_MODE, mode)
                    putString(ARG_C, randomUUID())
                },
                forResult = true
            )
        }

        private const val ARG_THREAD_ID = "CommentComposerController.ARG_THREAD_ID"
        private const val ARG_PARENT_ID = "CommentComposerController.ARG_PARENT_ID"
        private const val ARG_C = "CommentComposerController.ARG_C"
        private const val ARG_MODE = "CommentComposerController.ARG_MODE"
        /**
         * The caller reads this key from the result bundle to find the draft id passed to
         * finishWithDraftId.
         */
        private const val ARG_RESULT_DRAFT_ID_TO_DELETE =
            "CommentComposerController.RESULT_DRAFT_ID_TO_DELETE"
    }
}
