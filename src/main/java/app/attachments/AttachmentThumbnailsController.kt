/*
 * Shows the attachments of a thread, or of one comment in it, as a three-column grid grouped under
 * header rows, and returns the tapped attachment's id to the caller. The attachment sets are
 * resolved once from the launch arguments when the controller is built. onCreateView then creates
 * the adapter and grid, and onViewCreated fills the adapter, so that order must hold. A tap
 * reaches onAttachmentClicked through ThumbnailAdapter's delegate and finishes the activity with
 * RESULT_OK and a bundle holding the selected id. Back and close also finish with RESULT_OK but
 * carry no selection.
 */
package app.attachments

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.ModelCache.ThreadCache
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.analytics.ScreenType
import com.bluelinelabs.conductor.Controller
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.data.models.RenderableAttachmentSet
import com.zentelor.android.ui.widget.RoundedImageButton
import com.zentelor.android.ui.widget.toolbar.SmallToolbar
import ui.base.ComposerLauncher

class AttachmentThumbnailsController(bundle: Bundle) : BaseTabController(bundle),
        ThumbnailAdapter.ThumbnailDelegate {

    private lateinit var adapter: ThumbnailAdapter

    /**
     * Comment sets win over thread sets: if a comment id was passed and found in the cached
     * thread, its sets are used, otherwise the thread's. With no cached thread the grid is empty.
     */
    private val attachmentSets: List<RenderableAttachmentSet> = run {
        val thread = args.getString(ARG_ATTACHMENTS_THREAD_ID)?.let { ThreadCache.instance.getById(it) }
        val comment = args.getString(ARG_ATTACHMENTS_COMMENT_ID)?.let { thread?.findChildContent(it) }
        comment?.orderedAttachmentSets() ?: thread?.orderedAttachmentSets() ?: emptyList()
    }

    /**
     * Always reports RESULT_OK. With no intent it reuses the activity's own intent, which has no
     * selection bundle, so the viewer's onActivityResult finds nothing and returns. Returns null
     * when no activity is attached.
     */
    private fun finishWithResult(intent: Intent?): Activity? {
        return activity?.apply {
            setResult(Activity.RESULT_OK, intent ?: getIntent())
            finish()
        }
    }

    override fun handleBack(): Boolean {
        finishWithResult(null)
        return true
    }

    override fun getScreenType(): ScreenType = ScreenType.ATTACHMENT_THUMBNAILS

    override fun onViewCreated(view: View) {
        populateAdapter()
    }

    private fun populateAdapter() {
        val list = ArrayList<ListItem>()
        for (set in attachmentSets) {
            // Empty sets are skipped so no header appears over zero items: sets of 2, 0 and 3
            // attachments give header, 2 thumbnails, header, 3 thumbnails, seven rows in all.
            if (set.attachments.isEmpty()) continue
            list.add(ListItem.SeparatorItem(set.title, set.attachments.size))
            list.addAll(
                set.attachments.map {
                    ListItem.AttachmentListItem(it.uid, it.file())
                }
            )
        }
        adapter.submitList(list)
    }

    override fun onAttachmentClicked(attachmentId: String) {
        // Ids not present in any set are ignored, so the activity only finishes for a known
        // attachment.
        val found = attachmentSets.any { set -> set.attachments.indexOfFirst { it.uid == attachmentId } >= 0 }
        if (found) {
            val bundle = Bundle()
            bundle.putString(ARG_SELECTED_ATTACHMENT_ID, attachmentId)
            // AttachmentViewerController.onActivityResult reads back this extra key and
            // ARG_SELECTED_ATTACHMENT_ID.
            finishWithResult(Intent().putExtra("ModalActivity.EXTRA_MODAL_RESULT", bundle))
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_attachment_thumbnails, container, false)

        adapter = ThumbnailAdapter(this)

        val recyclerView = view.findViewById<RecyclerView>(ResourceIds.recycler_view).apply {
            layoutManager = GridLayoutManager(context, 3).apply {
                this.setSpanSizeLookup(object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        // The qualified this is needed because inside the RecyclerView apply
                        // block, adapter would mean the RecyclerView's own property. Headers take
                        // all 3 columns, so each set starts on a new row.
                        val isHeader = this@AttachmentThumbnailsController.adapter
                                .getItemViewType(position) == ThumbnailAdapter.VIEW_TYPE_HEADER
                        return if (isHeader) 3 else 1
                    }
                })
            }
            adapter = this@AttachmentThumbnailsController.adapter
        }

        view.findViewById<RoundedImageButton>(ResourceIds.btn_close).setOnClickListener(this::onCloseClicked)

        // Counts across all sets, which matches the thumbnail rows because empty sets add zero.
        val attachmentsCount = attachmentSets.sumOf { it.attachments.size }
        view.findViewById<SmallToolbar>(ResourceIds.small_toolbar).title =
                view.context.resources.getQuantityString(R.plurals.attachments_count, attachmentsCount, attachmentsCount)

        return view;
    }

    private fun onCloseClicked(view: View) {
        finishWithResult(null)
    }

    companion object {
        private const val ARG_ATTACHMENTS_THREAD_ID = "AttachmentThumbnailsController.ARG_ATTACHMENTS_THREAD_ID"
        private const val ARG_ATTACHMENTS_COMMENT_ID = "AttachmentThumbnailsController.ARG_ATTACHMENTS_COMMENT_ID"
        const val ARG_SELECTED_ATTACHMENT_ID = "AttachmentThumbnailsController.ARG_SELECTED_ATTACHMENT_ID"

        fun open(controller: Controller, threadId: String, commentId: String?) {
            val args = Bundle().apply {
                commentId?.let { putString(ARG_ATTACHMENTS_COMMENT_ID, it) }
                putString(ARG_ATTACHMENTS_THREAD_ID, threadId)
            }
            ComposerLauncher.launch(
                    controller = controller,
                    requestCode = RequestCode.ATTACHMENT_THUMBNAILS,
                    modal = true,
                    hideStatusBar = true,
                    args = args,
                    translucent = true
            )
        }
    }
}
