/*
 * Shows a banner row with a subtitle and one tappable option per notification setting, and
 * forwards taps to a Listener. The option rows are built once in init, one for every enum value,
 * and appended to the options container. bindSubtitle runs on each bind to set the text and wire
 * the action button. BannerFactory.create inflates the banner layout and hands the inflater on so
 * that init can inflate the option rows.
 */
package app.feed2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.zentelor.android.R
import com.zentelor.android.data.models.GroupNotificationSetting

/**
 * Banner with a subtitle and the group notification setting options.
 */
class GroupSettingsBannerViewHolder(
    private val view: View,
    private val delegate: Listener,
    inflater: LayoutInflater
) : RecyclerView.ViewHolder(view) {

    /**
     * Callbacks the holder forwards to; onSettingSelected receives the enum value of the row that
     * was tapped.
     */
    interface Listener {
        fun onSettingSelected(status: GroupNotificationSetting)
        fun onBannerActionClicked()
    }

    init {
        // Rows follow enum declaration order and are added only at construction, so a recycled
        // holder keeps the same rows and never duplicates them.
        GroupNotificationSetting.values().forEach { setting ->
            val ll = inflater.inflate(R.layout.layout_simple_option_row, view.findViewById<LinearLayout>(ResourceIds.optionsContainer), false)
            ll.findViewById<TextView>(ResourceIds.optionLabel).setCompoundDrawablesWithIntrinsicBounds(
                view.context.getDrawable(setting.iconRes()), null, null, null)
            ll.findViewById<TextView>(ResourceIds.optionLabel).setOnClickListener { onSettingClicked(setting, it) }
            // This when has no else, so adding an enum value fails to compile until it gets a
            // label here.
            ll.findViewById<TextView>(ResourceIds.optionLabel).setText(when (setting) {
                GroupNotificationSetting.ALL -> R.string.settings_group_notifications_all
                GroupNotificationSetting.THREADS -> R.string.settings_group_notifications_threads_default
                GroupNotificationSetting.MENTIONS_ONLY -> R.string.settings_group_notifications_mentions_short
            })

            view.findViewById<LinearLayout>(ResourceIds.optionsContainer).addView(ll)
        }
    }

    /**
     * Only the setting is passed on; the tapped view is not used.
     */
    private fun onSettingClicked(setting: GroupNotificationSetting, view: View) {
        delegate.onSettingSelected(setting)
    }

    private fun onBannerActionClicked(view: View) {
        delegate.onBannerActionClicked()
    }

    /**
     * A null subtitle picks the generic "this group" string; otherwise, for example, "Design" is
     * formatted into the named-group string.
     */
    fun bindSubtitle(subtitle: String?) {
        view.findViewById<TextView>(ResourceIds.subtitleText).setText(
            if (subtitle != null)
                view.context.getString(R.string.subtitle_for_x_group, subtitle)
            else view.context.getString(R.string.subtitle_for_this_group)
        )
        // Set on every bind, replacing the previous listener rather than stacking.
        view.findViewById<ImageButton>(ResourceIds.bannerActionButton).setOnClickListener { onBannerActionClicked(it) }
    }

    companion object BannerFactory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: Listener): GroupSettingsBannerViewHolder {
            val view = inflater.inflate(R.layout.item_group_notification_settings_banner_row, parent, false)
            return GroupSettingsBannerViewHolder(view, delegate, inflater)
        }
    }
}
