/*
 * Binds one cell of the group member grid. The same cell serves either for a single member or for
 * the trailing see-all cell that shows the member count. Each bind method sets the visibility of
 * the action button and the avatar, because one holder class serves both kinds of row. The cell
 * width is fixed when the holder is created, to a quarter of the parent's width after the
 * horizontal insets.
 */
package app.group

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.group.GroupListItem.MemberCountItem
import app.group.GroupListItem.GroupMemberSectionItem
import app.resources.ResourceIds
import app.viewutil.loadImage
import com.zentelor.android.R
import com.zentelor.android.ui.widget.RoundedButton
import de.hdodenhof.circleimageview.CircleImageView

class MemberViewHolder(
    view: View
) : RecyclerView.ViewHolder(view) {

    interface MemberClickListener {
        fun onMoreClicked()
    }

    private val context: Context = view.context
    private val root: View = view
    private val userAvatar: CircleImageView =
        view.findViewById(ResourceIds.user_avatar)

    private val titleView: TextView =
        view.findViewById(ResourceIds.member_title)

    private val actionButton: RoundedButton =
        view.findViewById(ResourceIds.item_member_action_button)

    fun bindMember(data: GroupMemberSectionItem) {

        titleView.setText(data.subtitle)

        actionButton.visibility = View.GONE

        userAvatar.visibility = View.VISIBLE

        // A null avatar URL is passed to loadImage as an empty string.
        loadImage(
            userAvatar,
            data.avatarUrl.orEmpty()
        )
    }

    fun bindMore(
        data: MemberCountItem,
        delegate: MemberClickListener
    ) {

        // The count button is shown and the avatar hidden, the reverse of what bindMember sets.
        actionButton.visibility = View.VISIBLE
        actionButton.text = context.getString(
            R.string.group_member_count,
            data.memberCount
        )
        titleView.text = context.getString(
            R.string.group_members_see_all
        )

        userAvatar.visibility = View.GONE

        // The listener goes on the whole cell, not just the count button, and reports only that a
        // click happened.
        root.setOnClickListener { notifyMoreClicked(delegate, it) }
    }

    private fun notifyMoreClicked(delegate: MemberClickListener, view: View) {
        delegate.onMoreClicked()
    }

    companion object {

        fun create(
            inflater: LayoutInflater,
            parent: ViewGroup
        ): MemberViewHolder {

            val itemView = inflater.inflate(
                R.layout.item_group_member,
                parent,
                false
            )

            // Four members fit in a row between the horizontal insets.
            itemView.layoutParams.also { lp ->
                lp.width =
                    (parent.width -
                            itemView.context.resources.getDimensionPixelSize(
                                R.dimen.group_details_member_section_horizontal_inset
                            ) * 2) / 4
                // For example, a 1080 px parent with a 24 px inset gives (1080 − 48) / 4 = 258 px;
                // integer division drops any remainder.
                itemView.layoutParams = lp
            }

            return MemberViewHolder(itemView)
        }
    }
}
