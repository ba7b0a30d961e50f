/*
 * Shows a modal, read-only preview of one thread version. When the version is editable the user
 * can go back to editing it; otherwise the user can restore it on the server. `show` packs the
 * version and a current-version flag into the args, and `VersionAttachmentLoader` holds them and
 * supplies content patches and attachments. `onCreateView` builds the static header, title, author
 * and date and shows a progress bar. `onAttach` then subscribes to user-cache updates and the
 * loader's patch streams, which render the content, and the chosen action finishes the hosting
 * activity, with an edit request passed back as a modal result.
 */
package app.galvalix

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog
import androidx.core.os.bundleOf
import androidx.lifecycle.Observer
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.cache.ModelCache
import app.core.TimeFormatKt.formatTimeAgo
import app.richtext.WidgetViewProviderManager
import app.richtext.blocks.AttachmentSetViewProvider
import app.richtext2.AttachmentInfo
import app.analytics.ScreenType
import app.ui.list.CacheSubscriptions
import app.viewutil.loadImage
import com.bluelinelabs.conductor.Controller
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.ContentRevisionDiffPatch
import com.zentelor.android.data.models.RenderableAttachment
import com.zentelor.android.data.models.ThreadVersion
import com.zentelor.android.ui.widget.content.ContentRenderLayout
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import ui.base.BaseController
import ui.base.ComposerLauncher

/**
 * Implementing `AttachmentDelegate` lets attachment blocks in the rendered content be answered by
 * `resolveAttachment`, which looks them up in the loader.
 */
class ThreadVersionPreviewController(
    args: Bundle
) : BaseController(args), AttachmentSetViewProvider.AttachmentDelegate, KoinComponent {

    /**
     * Created in `onContextAvailable`, which must run before `onCreateView` hands it to the
     * content layout; reading it earlier throws.
     */
    private lateinit var widgetViewProviderManager: WidgetViewProviderManager
    /**
     * Non-null only between `onCreateView` and `onDestroyView`, where it is detached and dropped.
     */
    private var viewHolder: CollapsingTitleHelper? = null

    /**
     * The version arg is required: a bundle without it throws here through `!!` at construction. A
     * missing current flag reads as false.
     */
    private val viewModel = VersionAttachmentLoader(
        args.getParcelable(ARG_VERSION)!!,
        args.getBoolean(ARG_IS_CURRENT_VERSION, false)
    )

    /**
     * Resolved lazily through Koin, so the repository is first fetched when a restore is sent.
     */
    private val threadRepository by inject<ThreadsAPI>()

    /**
     * Tracks `UserCache` so the author row can be rebound when the author's user record changes.
     */
    private val liveDataHolder =
        CacheSubscriptions(ModelCache.UserCache)

    companion object Launcher {
        private const val ARG_VERSION = "ThreadVersionPreviewController.ARG_VERSION"
        private const val ARG_IS_CURRENT_VERSION =
            "ThreadVersionPreviewController.ARG_IS_CURRENT_VERSION"

        private const val RESULT_SHOULD_EDIT =
            "ThreadVersionPreviewController.RESULT_SHOULD_EDIT"

        // Opens the preview as a modal for result under `THREAD_VERSION_PREVIEW`, so the caller
        // can receive the edit result sent by `finishWithEditResult`.
        fun show(fromController: Controller, version: ThreadVersion, isCurrentVersion: Boolean) {
            ComposerLauncher.launch(
                fromController,
                RequestCode.THREAD_VERSION_PREVIEW,
                modal = true,
                args = bundleOf(
                    ARG_VERSION to version,
                    ARG_IS_CURRENT_VERSION to isCurrentVersion
                ),
                forResult = true
            )
        }
    }

    override fun getScreenType(): ScreenType {
        return ScreenType.THREAD_VERSION_PREVIEW
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)

        // Built here rather than in a field initializer because it needs a `Context`. This
        // controller, which implements `AttachmentDelegate`, is passed in.
        this.widgetViewProviderManager = WidgetViewProviderManager.create(
            context,
            this,
            false
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup,
        savedViewState: Bundle?
    ): View {
        val view = inflater.inflate(
            R.layout.controller_thread_version_preview,
            container,
            false
        )

        val scrollView = view.findViewById<ScrollView>(app.resources.ResourceIds.scroll_view)
        val largeTitle = view.findViewById<TextView>(app.resources.ResourceIds.thread_title)
        val smallTitle = view.findViewById<TextView>(app.resources.ResourceIds.toolbar_thread_small_title)
        val extraSmallTitles = listOf(
            view.findViewById<TextView>(app.resources.ResourceIds.toolbar_version_type)
        )

        // Kept in `viewHolder` so `onDestroyView` can detach it.
        viewHolder = CollapsingTitleHelper(
            view,
            scrollView,
            largeTitle,
            smallTitle,
            extraSmallTitles
        )

        view.findViewById<ImageButton>(app.resources.ResourceIds.close_button).setOnClickListener {
            onCloseClicked(it)
        }

        view.findViewById<Button>(app.resources.ResourceIds.action_button).apply {
            setOnClickListener {
                onPrimaryButtonClicked(it)
            }

            // The button text follows `isEditable`, and `onPrimaryButtonClicked` branches on the
            // same check. The label and the action must stay in step.
            text = view.context.getString(
                if (viewModel.isEditable()) {
                    R.string.action_edit_thread
                } else {
                    R.string.action_restore_version
                }
            )
        }

        viewHolder?.setTitle(viewModel.getVersion().title)

        // The same label goes to both the toolbar title and the in-content version label.
        val topLabel = view.context.getString(
            if (viewModel.isEditable()) {
                R.string.current_version_preview
            } else {
                R.string.thread_history_preview
            }
        )

        view.findViewById<TextView>(app.resources.ResourceIds.toolbar_version_type).text = topLabel
        view.findViewById<TextView>(app.resources.ResourceIds.version_type).text = topLabel

        // Stays visible until `showContent` runs for a patch from `getPatches`.
        view.findViewById<ProgressBar>(app.resources.ResourceIds.progress_bar).visibility = View.VISIBLE

        view.findViewById<ContentRenderLayout>(app.resources.ResourceIds.content_render_layout).apply {
            this.setViewProviderManager(widgetViewProviderManager)
        }

        view.findViewById<TextView>(app.resources.ResourceIds.created_at).text = formatTimeAgo(
            view.context, viewModel.getVersion().createdAtMs
        )

        // The author may not be cached yet; `onUserUpdated` rebinds the row once the cache reports
        // a change.
        bindAuthor(view)
        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)

        // Subscribes to exactly one user, the actor who created this version.
        liveDataHolder.setUserUids(
            listOf(viewModel.getVersion().actorId)
        )

        liveDataHolder.getUpdates().addObserver(this, Observer {
            onUserUpdated(it)
        })

        viewModel.getPatches().addObserver(this, Observer {
            showContent(view, it)
        })
        // A patch that arrived before this view was attached is shown now; observers only get later ones.
        viewModel.currentPatch?.let { showContent(view, it) }

        // Pending patches re-render the content but leave the progress bar untouched, unlike
        // `showContent`.
        viewModel.getPendingPatches().addObserver(this, Observer {
            updateContent(view, it)
        })

    }

    /**
     * Ignores the event payload and rereads the author from the cache. `view` may be null here,
     * which `bindAuthor` tolerates.
     */
    private fun onUserUpdated(update: CacheSubscriptions.UpdateEvent<*>?) {
        bindAuthor(view)
    }

    override fun onDestroyView(view: View) {
        super.onDestroyView(view)

        viewHolder?.detach()
        viewHolder = null
    }

    /**
     * Each patch replaces the whole rendered content through `setContent`.
     */
    private fun showContent(view: View, revisionDiffPatch: ContentRevisionDiffPatch) {
        view.findViewById<ProgressBar>(app.resources.ResourceIds.progress_bar).visibility = View.GONE
        view.findViewById<ContentRenderLayout>(app.resources.ResourceIds.content_render_layout).setContent(
            revisionDiffPatch.contentHolder()
        )
    }

    private fun updateContent(view: View, revisionDiffPatch: ContentRevisionDiffPatch) {
        view.findViewById<ContentRenderLayout>(app.resources.ResourceIds.content_render_layout).setContent(
            revisionDiffPatch.contentHolder()
        )
    }

    private fun onCloseClicked(view: View) {
        // Finishes without setting a result, so the activity reports its default canceled result
        // to the caller.
        activity?.finish()
    }

    /**
     * Sends RESULT_OK with RESULT_SHOULD_EDIT true under the modal-result extra. The launch uses
     * forResult = true, so the result reaches the opening controller.
     */
    private fun finishWithEditResult() {
        val resultBundle = bundleOf(
            RESULT_SHOULD_EDIT to true,
        )

        val data = Intent().apply {
            putExtra("ModalActivity.EXTRA_MODAL_RESULT", resultBundle)
        }

        activity?.setResult(Activity.RESULT_OK, data)
        activity?.finish()
    }

    /**
     * Editable versions return to the editor through a result; other versions need a confirmed
     * restore first.
     */
    private fun onPrimaryButtonClicked(view: View) {
        if (viewModel.isEditable()) {
            finishWithEditResult()
        } else {
            showRestoreConfirmation()
        }
    }

    private fun showRestoreConfirmation() {
        // Returns silently when the view is gone, so no dialog is built without a context.
        val context: Context = view?.context ?: return

        AlertDialog.Builder(context)
            .setTitle(R.string.restore_version_alert_title)
            .setMessage(context.getString(R.string.restore_version_alert_body))
            .setPositiveButton(R.string.action_restore) { dialog, which ->
                restoreVersion(dialog, which)
            }
            .setNegativeButton(R.string.cancel) { dialog, which ->
                ignoreDialogClick(dialog, which)
            }
            .show()
    }

    /**
     * The cancel button needs no work, because `AlertDialog` dismisses itself on a button click.
     */
    private fun ignoreDialogClick(dialog: DialogInterface, which: Int) {
    }

    /**
     * Sends the version's `contentId` and `uid`. On `Success` the activity finishes with no result
     * set. Any other `Result` shows a generic error toast and keeps the preview open.
     */
    private fun restoreVersion(dialog: DialogInterface, which: Int) {
        threadRepository.restoreContentRevision(
            viewModel.getVersion().contentId,
            viewModel.getVersion().uid
        ).enqueue(object :
            StandardResponseCallback() {
            override fun onResult(result: Result<Unit>) {
                when(result) {
                    is Result.Success -> {
                        activity?.finish()
                    }

                    else -> {
                        showToast(R.string.unknown_error)
                    }
                }
            }
        })
    }

    /**
     * A null gravity keeps the default toast placement; when set, both offsets are zero.
     */
    private fun showToast(
        @StringRes id: Int,
        gravity: Int? = null,
        duration: Int = Toast.LENGTH_SHORT
    ) {
        val context: Context = view?.context ?: return
        val toast = Toast.makeText(context, id, duration)

        if (gravity != null) {
            toast.setGravity(gravity, 0, 0)
        }

        toast.show()
    }

    /**
     * Reads the actor from the cache on every call. When the user is absent the name is cleared,
     * so a stale name never stays.
     */
    private fun bindAuthor(view: View?) {
        view?.let {
            val user = ModelCache.UserCache
                .getById(viewModel.getVersion().actorId)

            if (user != null) {
                it.findViewById<TextView>(app.resources.ResourceIds.user_display_name).text =
                    user.displayName()
            } else {
                it.findViewById<TextView>(app.resources.ResourceIds.user_display_name).text = null
            }

            val pictureView =
                it.findViewById<CircleImageView>(app.resources.ResourceIds.user_profile_picture)

            pictureView.loadImage(user?.avatarUrl() ?: "")
        }
    }

    /**
     * Attachments without a `uid` resolve to null; others are looked up in the loader by that
     * `uid`.
     */
    override fun resolveAttachment(info: AttachmentInfo): RenderableAttachment? {
        val documentId = info.uid ?: return null

        return viewModel.getAttachment(documentId)
    }

    /**
     * Selecting an attachment does nothing in this preview.
     */
    override fun onAttachmentSelected(info: RenderableAttachment) {
    }

}
