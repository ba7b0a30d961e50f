/*
 * Binds one AudienceItem into a row of the audience results: an avatar chosen by item kind, the
 * name, an optional member count and a divider. The companion create inflates the row, and the
 * constructor looks up the child views once. After that, bind can run again each time the
 * RecyclerView reuses the holder. Clicks on the row and on the member count go to the Listener
 * along with the item bound at that moment.
 */
package app.audience

import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.audience.AudienceItem.EmailItem
import app.audience.AudienceItem.GroupItem
import app.audience.AudienceItem.MemberListItem
import app.audience.AudienceItem.UserItem
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.bumptech.glide.Glide
import com.zentelor.android.R
import de.hdodenhof.circleimageview.CircleImageView

class AudienceViewHolder(private val rootView: View, private val delegate: Listener) : RecyclerView.ViewHolder(rootView) {
    private val context = rootView.context

    private val nameView: TextView
    private val avatarView: CircleImageView

    private val memberCountView: TextView
    private val dividerView: View

    /**
     * The views are resolved once per holder, using ids from ResourceIds rather than from R.
     */
    init {
        nameView = rootView.findViewById(ResourceIds.audienceName)
        avatarView = rootView.findViewById(ResourceIds.audienceAvatar)
        memberCountView = rootView.findViewById(ResourceIds.audienceMemberCount)
        dividerView = rootView.findViewById(ResourceIds.audienceDivider)
    }

    fun bind(audienceItem: AudienceItem) {
        bindAvatar(audienceItem)
        bindMemberCount(audienceItem)

        nameView.text = SpannableStringBuilder(audienceItem.name)
        // The listener is replaced on every bind, so a reused row always reports the item it is
        // currently showing.
        rootView.setOnClickListener { delegate.onItemClicked(audienceItem) }

        // The divider is hidden for items whose isLoadable is true and shown for all others.
        dividerView.setVisibility(if (audienceItem.isLoadable) View.GONE else View.VISIBLE)
    }

    private fun bindAvatar(audienceItem: AudienceItem) {
        // Clearing any pending Glide request first keeps an image load started for a previous item
        // from landing on this reused view after a drawable has been set.
        Glide.with(avatarView).clear(avatarView)
        if (audienceItem is GroupItem) {
            avatarView.setImageResource(R.drawable.ic_space)
        } else if (audienceItem is UserItem) {
            // A null avatar URL is passed on as an empty string.
            loadImage(avatarView, audienceItem.avatarUrl ?: "")
        } else if (audienceItem is EmailItem) {
            avatarView.setImageResource(R.drawable.ic_email)
        } else if (audienceItem is MemberListItem) {
            avatarView.setImageResource(R.drawable.user_list_audience_picker_background)
        }
    }

    /**
     * Only groups and member lists show a count: groups use their stored memberCount, and member
     * lists use the size of memberIds. For example, three ids give a count of 3, which picks the
     * plural form and fills its format argument.
     */
    private fun bindMemberCount(audienceItem: AudienceItem) {
        var count: Int
        if (audienceItem is GroupItem) {
            count = audienceItem.memberCount
        } else if (audienceItem is MemberListItem) {
            count = audienceItem.memberIds.size
        } else {
            // The view must be hidden here because it may still be visible from an earlier group
            // or member-list binding.
            memberCountView.visibility = View.GONE
            return
        }
        memberCountView.visibility = View.VISIBLE
        memberCountView.setOnClickListener { delegate.onMemberCountClicked(audienceItem) }
        memberCountView.text = context.resources.getQuantityString(R.plurals.member_count, count, count)
    }

    interface Listener {
        fun onItemClicked(audienceItem: AudienceItem)
        fun onMemberCountClicked(audienceItem: AudienceItem)
    }

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Listener): AudienceViewHolder {
            // attachToRoot is false so that the RecyclerView adds the view itself, while the
            // parent still supplies its layout params.
            return AudienceViewHolder(inflater.inflate(R.layout.item_audience_result, parent, false), delegate)
        }
    }
}
