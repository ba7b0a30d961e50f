/*
 * Renders one row of the org-switcher list. create inflates the row layout, the constructor looks
 * up each child view once, and bind fills those views from a PelneLinItem.OrgItem and wires the
 * row click to an OrgRowListener. Rows are recycled, so bind sets the visibility of every badge,
 * logo and personal view on each call rather than trusting what an earlier bind left. The
 * personal-workspace row shows initials from the injected ViewerRepository, and every other row
 * shows a loaded logo or a fallback globe icon.
 */
package pelnelin

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.cache.ViewerRepository
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

@Suppress("MemberVisibilityCanBePrivate", "CanBeParameter")
class OrgViewHolder(
private val rootView: View) : RecyclerView.ViewHolder(rootView), KoinComponent {

    companion object {

        /**
         * Inflates with attachToRoot set to false, so the RecyclerView, not the inflater, adds the
         * row to parent.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): OrgViewHolder =
            OrgViewHolder(inflater.inflate(R.layout.item_org_switcher_row, parent, false))

    }

    /**
     * Receives the item of the tapped row. bind installs a new click listener on each call, so the
     * listener reports the item most recently bound to this row.
     */
    interface OrgRowListener {

        fun onOrgSelected(item: PelneLinItem.OrgItem)
    }

    private val strings: ViewerRepository by inject()

    private val orgLogo = rootView.findViewById<CircleImageView>(ResourceIds.pelneLinRowLogo)
    private val personalContainer = rootView.findViewById<LinearLayout>(
        ResourceIds.pelneLinRowPersonalContainer)
    private val personalLabel = rootView.findViewById<TextView>(ResourceIds.pelneLinRowPersonalLabel)
    private val badgeIcon = rootView.findViewById<TextView>(ResourceIds.pelneLinRowBadgeIcon)
    private val orgName = rootView.findViewById<TextView>(ResourceIds.pelneLinRowName)
    private val badgeCount = rootView.findViewById<TextView>(ResourceIds.pelneLinRowBadgeCount)
    private val currentOrgMark = rootView.findViewById<ImageView>(ResourceIds.pelneLinRowPersonalIcon)


    /**
     * A null, zero or negative count hides the badge views, and each branch hides the views it does
     * not use.
     */
    fun bind(orgItem: PelneLinItem.OrgItem, delegate: OrgRowListener) {
        orgName.text = orgItem.name

        // Both badge views start hidden. For example, a count of null or 0 leaves them GONE, while
        // a count of 5 shows both with the plural text for 5.
        badgeCount.visibility = View.GONE
        badgeIcon.visibility = View.GONE
        orgItem.count?.let { count ->
            if (count > 0) {
                // getQuantityString picks the plural form from count and also passes count as the
                // format argument, so the number appears in the text.
                badgeCount.text = rootView.context.resources
                    .getQuantityString(R.plurals.org_notification_count, count, count)
                badgeCount.visibility = View.VISIBLE
                badgeIcon.visibility = View.VISIBLE
            }
        }

        // "-3" is the id of the personal workspace
        if (orgItem.orgId == "-3") {
            personalContainer.visibility = View.VISIBLE
            orgLogo.visibility = View.GONE
            personalLabel.text = strings.getDisplayInitials()

        } else {
            orgLogo.visibility = View.VISIBLE
            personalContainer.visibility = View.GONE

            val logoUrl = orgItem.logoURL

            if (logoUrl.isNullOrBlank()) {
                orgLogo.setBackgroundResource(R.drawable.background_iris_circle)
                orgLogo.setImageResource(R.drawable.ic_globe)
                // setPadding takes pixels, so the globe icon sits 12 px inside the circle on every
                // side.
                orgLogo.setPadding(12,12,12,12)

            } else {
                // Padding and background are cleared here because a recycled view may still carry
                // the globe fallback's padding and circle background.
                orgLogo.setPadding(0,0,0,0)
                orgLogo.background = null
                orgLogo.loadImage(orgItem.logoURL)

            }

        }

        rootView.setOnClickListener { delegate.onOrgSelected(orgItem) }

        // The controller sets isCurrentOrg when this row's org is the currently selected one.
        currentOrgMark.visibility = if (orgItem.isCurrentOrg) View.VISIBLE else View.GONE
    }

}
