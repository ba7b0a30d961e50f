/*
 * Shows parcelable items in a bottom sheet and passes the chosen one back. show stores the items
 * in the args bundle next to the host's args, sets the host as the target controller and returns
 * the presenter. onCreateView reads the items back into a full-size RecyclerView, and a selection
 * is forwarded to the target before the sheet closes.
 */
package pelvilor

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.router.StyledBottomSheetPresenter
import app.ui.commentactions.CommentActionAdapter
import kotlin.collections.ArrayList
import org.koin.core.component.KoinComponent
import app.analytics.ScreenType
import ui.base.BaseController
import ui.base.navigateBack

/**
 * Bottom sheet that lists selectable items and reports the chosen one to its target controller.
 */
class ActionsSheetController(bundle: Bundle) : BaseController(bundle), ListItemViewHolder.Delegate, KoinComponent {
    interface SheetHost : ListItemViewHolder.Delegate

    /**
     * This is resolved on each access, so it follows the current target. It is null when the
     * target does not implement SheetHost, and then a selection is dropped.
     */
    private val listener: SheetHost?
        get() = targetController as? SheetHost

    override fun getScreenType(): ScreenType? {
        return null
    }

    /**
     * This is read lazily on first access. It is null when the bundle has no list under ARG_ITEMS.
     */
    private val items: ArrayList<ListItem>? by lazy {
        args.getParcelableArrayList<ListItem>(ARG_ITEMS)
    }

    private val adapter = CommentActionAdapter(this)

    companion object {
        private const val ARG_ITEMS = "ActionsSheetController.ARG_ITEMS"

        fun show(
            context: Context,
            items: ArrayList<ListItem>,
            hostController: BaseController
        ): StyledBottomSheetPresenter {
            val args = Bundle().apply {
                // The host's args are copied first, so the ARG_ITEMS put below overrides any same
                // key coming from the host.
                putAll(hostController.args)
                putParcelableArrayList(ARG_ITEMS, items)
            }
            val controller = ActionsSheetController(args).apply {
                targetController = hostController
            }

            return StyledBottomSheetPresenter(context, hostController, controller).apply {
                hideHeader().onDeactivated()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedState: Bundle?): View {
        val view = RecyclerView(container.context).apply {
            // -1 is MATCH_PARENT, so the list fills the sheet both ways.
            layoutParams = FrameLayout.LayoutParams(-1, -1)
            adapter = this@ActionsSheetController.adapter
            layoutManager = LinearLayoutManager(container.context)
        }

        adapter.submitList(items)

        return view
    }

    override fun onItemSelected(item: ListItem) {
        listener?.onItemSelected(item)
        navigateBack()
    }

}
