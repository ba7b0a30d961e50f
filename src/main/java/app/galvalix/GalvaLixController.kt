/*
 * Shows the version history of one thread as a list inside a bottom sheet. show copies the host's
 * arguments, adds the thread id and makes the host the target controller, so results and the edit
 * callback reach it. The presenter's item list is observed on attach and pushed into the adapter.
 * Picking a row opens a preview; when that preview returns OK with the edit flag set, the sheet
 * closes itself and then asks the host to edit the thread.
 */
package app.galvalix

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.router.StyledBottomSheetPresenter
import com.zentelor.android.R
import com.zentelor.android.RequestCode
import app.analytics.ScreenType
import ui.base.BaseController
import ui.base.ControllerNavigator

class GalvaLixController(bundle: Bundle): BaseController(bundle), VersionListAdapter.VersionListListener {

    private val adapter = VersionListAdapter(this)

    /**
     * The value is lazy, but the presenter below forces it at construction, so a bundle without
     * the thread id fails with a null-pointer error as soon as the controller is created.
     */
    private val threadId = lazy { args.getString("GalvaLixController.ARG_THREAD_ID")!! }

    private val viewModel = GalvaLixPresenter(getThreadId())

    interface GalvaLixHost {

        fun onEditThread()

    }

    companion object GalvaLixFactory {

        fun show(hostController: BaseController, context: Context, threadId: String) {
            val args = Bundle()
            args.putAll(hostController.args)
            args.putString("GalvaLixController.ARG_THREAD_ID", threadId)

            val controller = GalvaLixController(args)
            controller.targetController = hostController
            StyledBottomSheetPresenter(context = context, hostController = hostController, modalController = controller)
                    .setAvatarResource(R.drawable.thread_history_icon_background)
                    .setTitleResource(R.string.thread_history)
                    .show()
        }

    }

    private fun getHostListener(): GalvaLixHost? {
        // This returns null when no target was set or the target does not implement GalvaLixHost,
        // and the edit request is then dropped.
        return targetController as? GalvaLixHost
    }

    override fun getScreenType(): ScreenType = ScreenType.THREAD_VERSION_LIST

    private fun getThreadId() = threadId.value

    private fun onVersionsChanged(list: List<VersionListItem>?) {
        adapter.submitList(list)
    }

    override fun onVersionSelected(versionId: String) {
        // Nothing opens if the presenter knows no version with this id or if the controller has no
        // view at the moment. The preview is told whether this version is the selected one.
        viewModel.findVersion(versionId)?.let {
            view?.context?.let {context ->
                ThreadVersionPreviewController.show(this, it, viewModel.isVersionSelected(versionId))
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == RequestCode.THREAD_VERSION_PREVIEW.code && resultCode == Activity.RESULT_OK) {
            // A missing result bundle ends handling here, and a missing edit flag reads as false.
            val extras = data?.getBundleExtra("ModalActivity.EXTRA_MODAL_RESULT") ?: return
            if (extras.getBoolean("ThreadVersionPreviewController.RESULT_SHOULD_EDIT")) {
                ControllerNavigator.navigateBack(this)
                getHostListener()?.onEditThread()
            }
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup,
            savedInstanceState: Bundle?
    ): View {
        val context = container.context

        // The list is built in code, with no layout file, and fills its parent.
        val view = RecyclerView(context).also {
            it.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
            it.adapter = adapter
            it.layoutManager =
                LinearLayoutManager(context)
        }

        return view
    }

    override fun onAttach(view: View) {
        super.onAttach(view)
        // Clearing earlier registrations under this owner first keeps repeated attaches from
        // stacking observers that would each submit the list.
        viewModel.items.removeObservers(this)
        viewModel.items.observe(this, ::onVersionsChanged)
    }
}
