/*
 * Shows a thread's or comment's attachments full screen in a swipeable pager, with a page counter,
 * a download button and a button that opens the thumbnail grid. onContextAvailable builds the view
 * model from the launch arguments, onCreateView wires the buttons and forwards any preselected
 * attachment, and onViewCreated observes the item list. Each emission of that list rebuilds the
 * pager adapter and jumps to the view model's initial index. Page changes go through showPage,
 * which keeps currentIndex, the adapter's selection and the view model in step. A thumbnail picked
 * in the grid comes back through onActivityResult and is handed to selectAttachment.
 */
package app.attachments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.ViewPager
import app.core.DownloadFile
import app.core.PermissionHandler
import app.navigation.BaseTabController
import app.resources.ResourceIds
import app.analytics.ScreenType
import app.viewutil.setVisibleAnimated
import com.bluelinelabs.conductor.Controller
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import com.zentelor.android.ui.widget.ExceptionCatchingViewPager
import org.koin.core.component.inject
import ui.base.ComposerLauncher

class AttachmentViewerController(bundle: Bundle) : BaseTabController(bundle),
        AttachmentPagerAdapter.Listener {

    private lateinit var viewModel: AttachmentViewerViewModel
    private var pagerAdapter: AttachmentPagerAdapter? = null
    /**
     * Index of the shown page; showPage mirrors it into viewModel.currentIndex.
     */
    private var currentIndex: Int = 0
    /**
     * Starts true and changes only through setControlsVisible, which skips the animation when the
     * state is unchanged.
     */
    private var controlsVisible: Boolean = true
    private val downloadManager: PermissionHandler by inject()

    private fun showPage(index: Int) {
        // Does nothing before the item list has loaded or for an index outside it; with 5 items,
        // index 2 is accepted and the counter reads "3/5".
        val count = viewModel.items.value?.size ?: return
        if (index >= count || index < 0) return

        // The old page is deselected before currentIndex changes, so the adapter hears about the
        // previous page first and the new one after.
        pagerAdapter?.onPageDeselected(currentIndex)
        currentIndex = index
        pagerAdapter?.onPageSelected(currentIndex)
        viewModel.currentIndex = currentIndex
        view?.findViewById<TextView>(ResourceIds.text_counter)?.text = String.format("%d/%d", currentIndex + 1, count)
    }

    private fun onFileReady(file: DownloadFile, fileName: String) {
        // Only a completion whose name matches this file reacts. removeObservers drops all of this
        // controller's observers on downloadCompleted, so later completions no longer arrive here.
        if (file.name.equals(fileName)) {
            downloadManager.downloadCompleted().removeObservers(this)
            // Leave fullscreen while the file is ready, then restore it after 3 seconds
            activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
            Handler().postDelayed({ restoreFullscreen() }, 3000)
        }
    }

    private fun restoreFullscreen() {
        activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
    }

    private fun startDownload(item: AttachmentItem) {
        // If either URL is missing, the download is skipped without notice.
        val largeUrl = item.thumbnailUrl ?: return
        val smallUrl = item.previewUrl ?: return

        val file = DownloadFile(smallUrl, largeUrl)
        // The observer is tied to this controller's lifecycle and is added before the download is
        // requested.
        downloadManager.downloadCompleted().observe(this) { fileName ->
            onFileReady(file, fileName)
        }
        downloadManager.download(file)
    }

    private fun onItemsLoaded(list: List<AttachmentItem>) {
        bindItems(list)
    }

    private fun onBackClicked(view: View) {
        activity?.finish()
    }

    private fun onDownloadClicked(view: View) {
        downloadCurrent()
    }

    private fun onShareClicked(view: View) {
        openThumbnails()
    }

    private fun downloadCurrent() {
        // Returns without downloading when the view model has no item at the current index.
        val item = viewModel.itemAt(currentIndex) ?: return
        startDownload(item)
    }

    private fun openThumbnails() {
        AttachmentThumbnailsController.open(
            controller = this,
            commentId = viewModel.commentId,
            threadId = viewModel.threadId,
        )
    }

    private fun setControlsVisible(visible: Boolean) {
        if (controlsVisible == visible)
            return

        controlsVisible = visible
        view?.let {
            it.findViewById<LinearLayout>(ResourceIds.toolbar).setVisibleAnimated(visible)
            it.findViewById<LinearLayout>(ResourceIds.bottom_toolbar).setVisibleAnimated(visible)
        }
    }

    private fun bindItems(items: List<AttachmentItem>) {
        view?.findViewById<TextView>(ResourceIds.text_title)?.text = viewModel.thread.title

        // A new adapter is made on every items emission, so the pager restarts from
        // viewModel.initialIndex rather than keeping the page the user was on.
        this.pagerAdapter = AttachmentPagerAdapter(items, this)

        view?.findViewById<ExceptionCatchingViewPager>(ResourceIds.view_pager)?.adapter = this.pagerAdapter
        currentIndex = viewModel.initialIndex
        view?.findViewById<ExceptionCatchingViewPager>(ResourceIds.view_pager)?.currentItem = currentIndex
        // Called explicitly so the counter and page selection update even if setting currentItem
        // fires no page change.
        showPage(currentIndex)
    }

    override fun onItemClicked(item: AttachmentItem.FileItem) {
        startDownload(item)
    }

    override fun getScreenType(): ScreenType = ScreenType.ATTACHMENT_VIEWER

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only a RESULT_OK from the thumbnail grid is used. Back and close there also return
        // RESULT_OK but without the result bundle, so the early returns leave the page unchanged.
        if (requestCode == RequestCode.ATTACHMENT_THUMBNAILS.code && resultCode == Activity.RESULT_OK) {
            val bundle = intent?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT") ?: return
            val attachmentId = bundle.getString(AttachmentThumbnailsController.ARG_SELECTED_ATTACHMENT_ID) ?: return
            viewModel.selectAttachment(attachmentId)
        }
    }

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        // Items are observed only once the view exists, because bindItems writes into views looked
        // up through view.
        viewModel.items.observe(this, this::onItemsLoaded)
    }

    /**
     * Entering fullscreen hides both toolbars and leaving it shows them again.
     */
    override fun onFullscreenChanged(isFullscreen: Boolean) {
        setControlsVisible(!isFullscreen)
    }

    override fun onContextAvailable(context: Context) {
        super.onContextAvailable(context)
        val vmFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel?> create(aClass: Class<T>): T {
                // The thread id is required, and open always stores it; the comment id may be
                // null.
                val threadId = args.getString(KEY_THREAD_ID)!!
                val commentId = args.getString(KEY_COMMENT_ID)
                return AttachmentViewerViewModel(threadId, commentId) as T
            }
        }
        // viewModel is lateinit, so this must run before onCreateView and onViewCreated use it.
        viewModel = viewModelProvider(vmFactory).get(AttachmentViewerViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val view = inflater.inflate(R.layout.controller_attachment_viewer, container, false)

        view.findViewById<ImageButton>(ResourceIds.btn_close).setOnClickListener(this::onBackClicked)
        view.findViewById<ExceptionCatchingViewPager>(ResourceIds.view_pager)?.addOnPageChangeListener(
            object : ViewPager.SimpleOnPageChangeListener() {
                override fun onPageSelected(position: Int) {
                    showPage(position)
                }
            }
        )
        view.findViewById<ImageButton>(ResourceIds.btn_download).setOnClickListener(this::onDownloadClicked)
        view.findViewById<ImageButton>(ResourceIds.btn_thumbnails).setOnClickListener(this::onShareClicked)

        // A preselected attachment from open is passed to the view model each time the view is
        // created.
        val attachmentId = args.getString(KEY_ATTACHMENT_ID)

        if (attachmentId != null) {
            viewModel.selectAttachment(attachmentId)
        }

        return view;
    }

    companion object {
        private const val KEY_THREAD_ID = "AttachmentViewerController.KEY_THREAD_ID"
        private const val KEY_COMMENT_ID = "AttachmentViewerController.KEY_COMMENT_ID"
        private const val KEY_ATTACHMENT_ID = "AttachmentViewerController.KEY_ATTACHMENT_ID"

        /**
         * Unlike the thumbnail grid, this launches a non-translucent modal under
         * RequestCode.ATTACHMENT_VIEWER. commentId and attachmentId are stored only when non-null.
         */
        fun open(controller: Controller, threadId: String, commentId: String?, attachmentId: String?) {
            val args = Bundle().apply {
                putString(KEY_THREAD_ID, threadId)
                commentId?.let {
                    putString(KEY_COMMENT_ID, it)
                }
                attachmentId?.let {
                    putString(KEY_ATTACHMENT_ID, it)
                }
            }

            ComposerLauncher.launch(
                    controller = controller,
                    requestCode = RequestCode.ATTACHMENT_VIEWER,
                    modal = true,
                    hideStatusBar = true,
                    args = args,
                    translucent = false,
            )
        }
    }
}
