/*
 * Binds the row that stands in for audience members who are not listed. It shows their count on a
 * RoundedButton and reports a tap to the Delegate, along with the AudienceType the row belongs to.
 */
package app.drawer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import app.ui.audience.AudienceType
import com.zentelor.android.R
import com.zentelor.android.ui.widget.RoundedButton

class AudienceSeeMoreViewHolder(view: View, val delegate: Delegate) : RecyclerView.ViewHolder(view) {
    interface Delegate {
        fun onSeeMoreClicked(audienceType: AudienceType)
    }

    private val rootView: View = view
    private val seeMoreButton: RoundedButton = view.findViewById(ResourceIds.additional_count)

    fun bind(memberCount: Int, audienceType: AudienceType) {
        seeMoreButton.setText(itemView.context.getString(R.string.thread_additional_member_count, memberCount))
        // The listener sits on the root view rather than on the button. It is reset on each bind
        // so a recycled row reports its current audience type.
        rootView.setOnClickListener { delegate.onSeeMoreClicked(audienceType) }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Delegate): AudienceSeeMoreViewHolder {
            val view = inflater.inflate(R.layout.item_thread_audience_see_more_row, parent, false)
            return AudienceSeeMoreViewHolder(view, delegate)
        }
    }
}
