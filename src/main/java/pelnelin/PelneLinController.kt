/*
 * Shows a bottom sheet that lists the user's orgs plus a personal-workspace row, and switches the
 * current org when a row is tapped. start builds the controller from the host's arguments and the
 * badge counts, then hands it to a StyledBottomSheetPresenter. onCreateView loads the org list
 * from the injected OrgStore, and onViewCreated subscribes to org cache updates and builds the
 * rows. Each update rebuilds the rows through bindItems into the adapter. Selecting a row stores
 * its id in OrgStore and navigates back, and destroying the view disposes the cache subscription.
 */
package pelnelin

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.cache.ModelCache
import app.core.OrgStore
import app.router.StyledBottomSheetPresenter
import app.ui.list.CacheSubscriptions
import com.zentelor.android.data.models.Org
import com.zentelor.android.data.models.OrgCount
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import pelnelin.OrgViewHolder.OrgRowListener
import app.analytics.ScreenType
import ui.base.BaseController
import ui.base.ControllerNavigator

class PelneLinController(
    args: Bundle
) : BaseController(args), KoinComponent, OrgRowListener {

    companion object {

        private const val ARG_PAGE_TYPE = "PelneLinController.ARG_PAGE_TYPE"


        fun start(
            hostController: BaseController,
            context: Context,
            badgeCountsByOrgID: Map<String, OrgCount>,
            pageType: ScreenType
        ) {
            val args = Bundle()
            // Host arguments are copied first, so if the host's bundle holds the same key, the
            // page type put on the next line replaces it.
            args.putAll(hostController.args)
            args.putParcelable(ARG_PAGE_TYPE, pageType)

            PelneLinController(args).also { controller ->
                controller.badgeCounts = badgeCountsByOrgID
                controller.setTargetController(hostController)

                val presenter = StyledBottomSheetPresenter(context, hostController, controller)
                presenter.hideHeader().onDeactivated()
            }
        }


        private fun onOrgsLoaded(controller: PelneLinController, event: CacheSubscriptions.UpdateEvent<*>?) {
            // Updates that arrive while no view exists are ignored. The list is re-read from
            // OrgStore, not taken from the event.
            if (controller.view != null) {
                controller.myOrgs = controller.selector.orgs
                controller.bindItems()
            }
        }

    }

    override fun getScreenType(): ScreenType? =
        args.getParcelable(ARG_PAGE_TYPE)

    private val adapter = PelneLinAdapter(this)

    private val subscriptions = CacheSubscriptions(ModelCache.OrgCache.instance)
    private val selector: OrgStore by inject()
    private lateinit var myOrgs: List<Org>
    private var badgeCounts: Map<String, OrgCount> = emptyMap()

    override fun onViewCreated(view: View) {
        super.onViewCreated(view)
        observeOrgs()
        bindItems()
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup, savedViewState: Bundle?): View {
        val context = container.context

        val view = RecyclerView(context)
        view.layoutParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        view.adapter = adapter
        view.layoutManager = LinearLayoutManager(context)

        // myOrgs is lateinit and must be set here, before onViewCreated calls bindItems, or that
        // call throws.
        myOrgs = selector.orgs

        return view
    }


    override fun onDestroyView(view: View) {
        super.onDestroyView(view)
        subscriptions.dispose()
    }


    override fun onOrgSelected(item: PelneLinItem.OrgItem) {
        selector.setCurrentOrgId(item.orgId)
        ControllerNavigator.navigateBack(this)
    }


    private fun observeOrgs() {
        subscriptions.getUpdates().addObserver(this, { onOrgsLoaded(this, it) })
    }


    private fun bindItems() {
        val items = arrayListOf<PelneLinItem.OrgItem>()

        myOrgs.forEach { org ->
            val count = if (!badgeCounts.isEmpty())
                    badgeCounts.get(org.uid)?.badgeCategorizedCount?.count
                else 0
            items.add(
                PelneLinItem.OrgItem(
                    org.uid, org.logoURL, org.name, count, org.uid == selector.getCurrentOrgId(),
                )
            )
        }

        // "-3" is the id of the personal workspace
        val count = if (!badgeCounts.isEmpty())
            badgeCounts.get("-3")?.badgeCategorizedCount?.count
        else 0

        // The personal-workspace row is always appended after all orgs and never has a logo URL.
        items.add(
            PelneLinItem.OrgItem(
                "-3",
                null,
                "Personal workspace",
                count,
                "-3" == selector.getCurrentOrgId()
            )
        )
        adapter.setItems(items)
    }

}
