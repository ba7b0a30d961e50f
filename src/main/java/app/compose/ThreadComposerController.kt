/*
 * Drives a full-screen composer for a thread's title, rich body and attachments, and keeps a draft
 * of them in ComposeViewModel. Edits in the title or body refresh the submit button, rebuild the
 * set of mentions and schedule a throttled save that copies title, body text and attachment uids
 * into the view model. When the view attaches, a ContentSessionManager keyed by the launch's
 * session id is bound, and its queued attachments and task updates feed the presenter and view
 * model. Submit, back and the media action all end by releasing that session and finishing the
 * activity, while onDestroyView only detaches it. start() builds the argument bundle, including
 * the session id that onContextAvailable and bindSession read.
 */
package app.compose

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ScrollView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.analytics.ScreenType
import app.audience.AudiencePickerController
import app.audience.AudiencePickerOption
import app.audience.AudienceState
import app.cache.ModelCache
import app.contenttask.ContentSessionManager
import app.contenttask.ContentTaskManager
import app.core.Throttler
import app.format.node.BlockItem
import app.mentions.ComposerPresenter
import app.mentions.ContentParams
import app.mentions.ImagePickerHandler
import app.navigation.BaseTabController
import app.richtext.SpanExtractor
import app.viewutil.ViewUtils
import audio.VoiceMemo
import audio.VoiceMemoController
import audio.VoiceMemoViewModel
import com.esafirm.imagepicker.features.ReturnMode
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.Attachment
import com.zentelor.android.data.models.PendingAttachment
import com.zentelor.android.data.models.randomUUID
import com.zentelor.android.ui.widget.CardLayout
import com.zentelor.android.ui.widget.content.ContentEditTextView
import com.zentelor.android.ui.widget.content.TextActionsView
import org.koin.java.KoinJavaComponent
import com.esafirm.imagepicker.features.ImagePicker
import ui.base.BaseController
import ui.base.ComposerLauncher

/**
 * Receives callbacks from the voice memo recorder, the body presenter, the toolbar header and the
 * audience picker, and routes each into the draft state below.
 */
class ThreadComposerController(bundle: Bundle) : BaseTabController(bundle),
    VoiceMemoController.ReceiveVoiceMemo,
    ComposerPresenter.Listener,
    ToolbarTitleController.ToolbarCallbacks,
    AudiencePicker.AudienceListener {

    private lateinit var viewModel: ComposeViewModel
    /**
     * Falls back to an empty ContentReference when the argument is missing; the mode picks the
     * submit label, the prefill source, whether the audience picker is shown and which screen
     * params are reported.
     */
    private val mode: ComposerSource = args.getParcelable<ComposerSource>(ARG_MODE) ?: ComposerSource.ContentReference()
    /**
     * start() always stores a session id, so the !! in onContextAvailable and bindSession holds for composers
     * opened through it.
     */
    private val sessionId: String? = args.getString(ARG_SESSION_ID)

    /**
     * These view helpers are set in onCreateView or onAttach and cleared in onDestroyView; every
     * use goes through ?. so callbacks arriving without a view do nothing.
     */
    private var attachmentController: ComposerPresenter? = null
    private var headerView: ToolbarTitleController? = null
    private var audienceController: AudiencePicker? = null
    private var composerSession: ContentSessionManager? = null
    /**
     * Nullable so onDestroyView can drop it. Until the view is recreated, scheduleSave and saveDraftNow's cancel do nothing.
     */
    private var saveDebouncer: Throttler? = Throttler(4000L)

    /**
     * Configures the lateinit viewModel with the mode and session id; any use of viewModel before
     * this runs throws.
     */
    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        viewModel = viewModelProvider().get(ComposeViewModel::class.java)
        viewModel.setMode(mode)
        viewModel.setSessionId(sessionId!!)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_compose, container, false)
        // Recreates the throttler that onDestroyView dropped, so a recreated view gets throttled
        // saves again.
        if (saveDebouncer == null) {
            saveDebouncer = Throttler(4000L)
        }

        val radius = view.context.resources.getDimensionPixelSize(R.dimen.thread_details_body_radius).toFloat()
        // The first four radius values are set to radius and the last four to zero.
        view.findViewById<CardLayout>(R.id.card_layout).getBackgroundProvider().setCornerRadii(floatArrayOf(radius, radius, radius, radius, 0f, 0f, 0f, 0f))

        headerView = ToolbarTitleController(view, this)
        // Shows the edit label when reopening a ThreadDraft and the post label for every other
        // mode.
        headerView!!.setSubmitText(view.context.getString(if (mode is ComposerSource.ThreadDraft) R.string.edit else R.string.post))

        audienceController = AudiencePicker(view, this)

        val textView = view.findViewById<TextActionsView>(R.id.text_actions_view)
        val editText = view.findViewById<ContentEditTextView>(R.id.edit_text_view)
        val imageContainer = view.findViewById<FrameLayout>(R.id.text_view_container)

        attachmentController = ComposerPresenter(view.context, this, textView, editText, imageContainer, this)
        // Each body change re-evaluates the submit button, recomputes the mention set and restarts
        // the throttled save.
        attachmentController?.textChanges?.addObserver(this) { text ->
            refreshSubmitState()
            updateLinkSpans(text)
            scheduleSave()
        }

        val voiceMemoViewModel = getViewModelProvider(ComposerViewModelFactory()).get(VoiceMemoViewModel::class.java)
        view.findViewById<ContentEditTextView>(R.id.edit_text_view).setSuggestionContext(buildMentionConfig())

        val cardView = view.findViewById<CardLayout>(R.id.card_layout)
        cardView.setOnClickListener { focusEditText(view, it) }
        cardView.setPressedStrokeColor(Color.TRANSPARENT)

        // Deferred to a later main-thread pass, so it runs after onCreateView has returned the view.
        view.post { prefillFromMode() }
        return view
    }

    private fun focusEditText(view: View, v: View) {
        view.findViewById<ContentEditTextView>(R.id.edit_text_view).requestFocus()
        ViewUtils.showKeyboard(view.findViewById<ContentEditTextView>(R.id.edit_text_view))
    }

    /**
     * For ContentReference, an EXTRA_TEXT key in args (merged in from start's extras) wins over
     * the referenced content, even when that key holds null, and brings no attachments. For
     * ThreadDraft with a null userId, the title comes from ThreadCache by threadId and stays null
     * when the thread is not cached. Spans are refreshed afterward in every case.
     */
    private fun prefillFromMode() {
        when (val m = mode) {
            is ComposerSource.ContentReference -> {
                if (args.keySet().contains(Intent.EXTRA_TEXT)) {
                    val text = args.getString(Intent.EXTRA_TEXT)
                    showDraft(null, text ?: "", emptyList())
                } else {
                    m.content?.contentHolder()?.let { showDraft(null, it.text, it.attachments) }
                }
            }

            is ComposerSource.NewDraft -> m.contentHolder().let { showDraft(m.title, it.text, it.attachments) }

            is ComposerSource.ThreadDraft -> {
                val title = if (m.userId != null) m.title
                else ModelCache.ThreadCache.instance.getById(m.threadId)?.title
                m.contentHolder()?.let { showDraft(title, it.text, it.attachments) }
            }
        }
        attachmentController?.refreshSpans()
    }

    override fun onSubmitClicked() {
        closeComposer()
    }

    /**
     * Syncs first so submit sees the current title, body and attachment uids; when submit returns
     * false, the session stays held and the screen stays open.
     */
    private fun closeComposer() {
        syncDraftToViewModel()
        if (viewModel.submit()) {
            composerSession?.release()
            activity?.finish()
        }
    }

    /**
     * Saves immediately, cancelling any pending throttled save, and closes without submitting;
     * handleBack routes through here as well.
     */
    override fun onMediaClicked() {
        saveDraftNow()
        composerSession?.release()
        activity?.finish()
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.THREAD_COMPOSER
    }

    /**
     * Syncs the draft before opening the picker, which gets two options, the current audience
     * state and a save-labelled action; its result comes back through onActivityResult under
     * AUDIENCE_PICKER.
     */
    override fun onAction() {
        val view = view ?: return
        syncDraftToViewModel()
        val options = arrayListOf(
            AudiencePickerOption.ExcludedUsers(),
            AudiencePickerOption.Everyone
        )
        AudiencePickerController.launch(
            this, options,
            viewModel.audienceState, true,
            view.resources.getString(R.string.action_save)
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            // Only the first picked image is attached; an empty pick adds nothing.
            ImagePickerHandler.isPickedResult(requestCode, resultCode, data) -> {
                val image = ImagePicker.getFirstImageOrNull(data)
                if (image != null) {
                    attachmentController?.addImageAttachment(image.path)
                }
            }

            requestCode == RequestCode.AUDIENCE_PICKER.code && resultCode == Activity.RESULT_OK -> {
                // The audience result is unwrapped through two nested keys, and a missing bundle
                // or state ends handling silently.
                val bundle = data?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT") ?: return
                val state = bundle.getParcelable<AudienceState>("AudiencePickerController.RESULT") ?: return
                onAudiencePicked(state)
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

    override fun onVoiceMemoRequested() {
        val context = view?.context ?: return
        VoiceMemoController.show(context, this)
    }

    override fun onReceive(voiceMemo: VoiceMemo) {
        attachmentController?.addVoiceMemo(voiceMemo)
    }

    /**
     * Runs on every attach: the submit state is refreshed, the audience observer is (re)installed
     * and the session is bound again.
     */
    override fun onAttach(view: View) {
        super.onAttach(view)
        refreshSubmitState()
        observeAudience()
        bindSession()
    }

    /**
     * Cancels the pending save before the throttler is dropped, so no timer-driven save runs
     * against a destroyed view. The session is only detached here, and release happens only in
     * closeComposer and onMediaClicked.
     */
    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        headerView?.detachScrollListener()
        headerView = null
        audienceController?.clearListener()
        audienceController = null
        attachmentController = null
        saveDebouncer?.cancelPending()
        saveDebouncer = null
        composerSession?.detach()
        composerSession = null
    }

    override fun onTitleClicked() {
        view?.findViewById<ScrollView>(R.id.scroll_view)?.smoothScrollTo(0, 0)
    }

    override fun onTitleChanged(text: CharSequence?) {
        refreshSubmitState()
        scheduleSave()
    }

    /**
     * ContentReference reports its text as space_id when set; ThreadDraft reports thread_id plus
     * draft_id from userId when present; NewDraft reports its draftId.
     */
    override fun getScreenParams(): Map<String, String> {
        val params = mutableMapOf<String, String>()
        when (val m = mode) {
            is ComposerSource.ContentReference -> {
                if (m.text != null) {
                    params["space_id"] = m.text
                }
            }

            is ComposerSource.ThreadDraft -> {
                params["thread_id"] = m.threadId
                if (m.userId != null) {
                    params["draft_id"] = m.userId
                }
            }

            is ComposerSource.NewDraft -> params["draft_id"] = m.draftId
        }
        return params
    }

    /**
     * Submit is enabled only when the title is non-empty, the body is neither empty nor
     * marker-only, and either a ThreadDraft is being edited or the view model reports pending
     * audience changes. For example, a new draft with title and body but no audience change stays
     * disabled. The returned view is null when detached.
     */
    private fun refreshSubmitState(): View? {
        val view = view ?: return null
        val hasTitle = currentText().isNotEmpty()
        val hasText = !view.findViewById<ContentEditTextView>(R.id.edit_text_view).isEmptyOrMarkerOnly()
        val hasValidAudience = !isCreatingNew() || viewModel.hasPendingAudienceChanges()
        headerView?.setSubmitEnabled(hasTitle && hasText && hasValidAudience)
        return view
    }

    private fun isCreatingNew(): Boolean {
        return mode !is ComposerSource.ThreadDraft
    }

    /**
     * Removing observers first keeps repeated onAttach calls from stacking duplicate observers.
     * For ThreadDraft the picker is hidden and its reference dropped, so later setAudience calls
     * are skipped.
     */
    private fun observeAudience() {
        if (isCreatingNew()) {
            viewModel.audienceStateLiveData.removeObservers(this)
            viewModel.audienceStateLiveData.observe(this) {
                audienceController?.setAudience(it)
            }
        } else {
            audienceController?.hide()
            audienceController = null
        }
    }

    /**
     * orgId is null when the audience has no space or the space is not in GroupCache; the
     * suggestion context therefore depends on the audience and is rebuilt when it changes.
     */
    private fun buildMentionConfig(): ContentParams {
        val spaceId = viewModel.audienceState.spaceId
        val space = spaceId?.let { ModelCache.GroupCache.instance.getById(it) }
        val orgId = space?.orgId
        val users = viewModel.audienceState.users.toList()
        return ContentParams(null, spaceId, orgId, users)
    }

    private fun currentText(): String {
        return headerView?.getTitleText().orEmpty()
    }

    /**
     * A body that is not Spannable clears the mentions to null rather than to an empty set;
     * otherwise only MentionBlock widgets are kept, and equal ones collapse in the set.
     */
    private fun updateLinkSpans(body: CharSequence?) {
        if (body !is Spannable) {
            viewModel.setMentions(null)
            return
        }
        val mentions = SpanExtractor.extract(body)
            .mapNotNull { it.widget as? BlockItem.MentionBlock }
            .toSet()
        viewModel.setMentions(mentions)
    }

    /**
     * Stores the new audience, then rebuilds the body's suggestion context because it reads the
     * audience's space and users.
     */
    private fun onAudiencePicked(state: AudienceState) {
        viewModel.setAudienceState(state)
        val view = view
        val editText = view?.findViewById<ContentEditTextView>(R.id.edit_text_view)
        editText?.setSuggestionContext(buildMentionConfig())
        refreshSubmitState()
    }

    private fun onAudienceChanged(updates: List<ContentTaskManager.TaskUpdate>?) {
        val update = updates ?: return
        applyAudience(update)
    }

    private fun onAttachmentsChanged(items: List<PendingAttachment>?) {
        val pending = items ?: return
        addAttachments(pending)
    }

    private fun addAttachments(items: List<PendingAttachment>) {
        for (item in items) {
            attachmentController?.addPendingAttachment(item)
        }
    }

    private fun applyAudience(updates: List<ContentTaskManager.TaskUpdate>) {
        // Only the first update in the list is applied; an empty list leaves the view model
        // untouched.
        val latest = updates.firstOrNull() ?: return
        viewModel.onDraftUpdated(latest)
    }

    /**
     * Skipped while detached. Cancelling first keeps an explicit save from being followed by a
     * queued timer save.
     */
    private fun saveDraftNow() {
        if (!isAttached) {
            return
        }
        saveDebouncer?.cancelPending()
        syncDraftToViewModel()
        viewModel.saveDraft()
    }

    // Throttled so that a burst of edits results in a single draft save.
    private fun scheduleSave() {
        saveDebouncer?.schedule(Runnable { this.onSaveTimer() })
    }

    private fun onSaveTimer() {
        saveDraftNow()
    }

    private fun syncDraftToViewModel() {
        // Without a view nothing is written to the view model. Topics are the uids of the
        // presenter's pending attachments, or empty when the presenter is gone.
        val view = view ?: return
        viewModel.setTitle(currentText())
        val editText = view.findViewById<ContentEditTextView>(R.id.edit_text_view)
        viewModel.setText(editText?.getTextForDocumentConversion())
        val topics = attachmentController?.getPendingAttachments()?.map { it.uid } ?: emptyList()
        viewModel.setTopics(topics)
    }

    private fun showDraft(title: String?, text: CharSequence?, attachments: List<Attachment>) {
        headerView?.setTitleText(title)
        attachmentController?.setTextAndAttachments(text, attachments)
    }

    /**
     * Both flow observers are owned by the session manager, and each emission is drained before
     * being applied. After registering them, the attachments and task updates the manager already
     * holds are applied directly as well.
     */
    private fun bindSession() {
        val sessionId = sessionId!!
        val sessionManager = ContentSessionManager.getOrCreate(sessionId)
        sessionManager.attachmentUpdatesFlow.addObserver(sessionManager) { this.onAttachmentsChanged(it?.drain()) }
        sessionManager.taskUpdatesFlow.addObserver(sessionManager) { this.onAudienceChanged(it?.drain()) }
        addAttachments(sessionManager.attachments)
        applyAudience(sessionManager.taskUpdates2)
        composerSession = sessionManager
    }

    /**
     * Back saves the draft and closes through onMediaClicked before deferring to the base
     * handling.
     */
    override fun handleBack(): Boolean {
        onMediaClicked()
        return super.handleBack()
    }

    /**
     * Ignores the requested class and returns the VoiceMemoViewModel from Koin cast to T, so it is
     * only usable for that type.
     */
    class ComposerViewModelFactory : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(aClass: Class<T>): T {
            return KoinJavaComponent.inject<VoiceMemoViewModel>(VoiceMemoViewModel::class.java).value as T
        }
    }

    companion object {

        private const val ARG_MODE = "ThreadComposerController.ARG_MODE"
        private const val ARG_SESSION_ID = "ThreadComposerController.ARG_SESSION_ID"

        /**
         * Each launch gets a fresh random session id. Extras are added last, so an extras key
         * equal to ARG_MODE or ARG_SESSION_ID overrides it. The composer opens non-modally under
         * THREAD_COMPOSER.
         */
        fun start(host: BaseController, mode: ComposerSource, clearRoot: Boolean, extras: Bundle = Bundle()) {
            val args = Bundle().apply {
                putParcelable(ARG_MODE, mode)
                putString(ARG_SESSION_ID, randomUUID())
                putAll(extras)
            }
            ComposerLauncher.launch(host, RequestCode.THREAD_COMPOSER, modal = false, args = args, clearRoot = clearRoot)
        }
    }
}
