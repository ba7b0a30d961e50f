/*
 * Binds the do-not-disturb row: a fixed title, a subtitle describing the DND setting that is shown
 * only while it is enabled, and a Switch that mirrors item.enabled. A tap on the switch lets the
 * switch flip itself before its click listener runs. A tap elsewhere on the row flips the switch
 * in code first. Either way, onSwitchToggled receives the switch already in its new state.
 */
package draleza

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.core.DndUtils
import app.notification.settings.NotificationSettingsItem
import com.zentelor.android.R

class SwitchViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface SwitchListener {
        fun onSwitchToggled(view: CompoundButton)
    }

    fun bind(item: NotificationSettingsItem.SwitchItem, l: SwitchListener) {
        val titleText = itemView.context.getString(R.string.do_not_disturb)
        itemView.findViewById<TextView>(R.id.title).text = titleText
        if (item.enabled) {
            itemView.findViewById<TextView>(R.id.subtitle).visibility = View.VISIBLE
            itemView.findViewById<TextView>(R.id.subtitle).text =
                DndUtils.INSTANCE.getDndDescription(item.labelRes, itemView.context)
        } else {
            itemView.findViewById<TextView>(R.id.subtitle).visibility = View.GONE
        }
        // Setting isChecked in code does not fire click listeners, so binding reports no toggle.
        itemView.findViewById<Switch>(R.id.switch_button).isChecked = item.enabled
        itemView.findViewById<Switch>(R.id.switch_button).setOnClickListener { onSwitchClick(l, this, it) }
        itemView.setOnClickListener { onRowClick(this, l, it) }
    }

    fun getRowView(): View {
        return itemView
    }

    private fun onSwitchClick(l: SwitchListener, v: SwitchViewHolder, w: View) {
        val switchView = v.getRowView().findViewById<Switch>(R.id.switch_button)
        l.onSwitchToggled(switchView)
    }

    private fun onRowClick(v: SwitchViewHolder, l: SwitchListener, w: View) {
        // Inverting first makes a row tap look like a direct tap on the switch: the listener reads
        // the new checked state.
        v.getRowView().findViewById<Switch>(R.id.switch_button).isChecked =
            !v.getRowView().findViewById<Switch>(R.id.switch_button).isChecked
        val switchView = v.getRowView().findViewById<Switch>(R.id.switch_button)
        l.onSwitchToggled(switchView)
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): SwitchViewHolder {
            val view = inflater.inflate(R.layout.item_list_switch_row, parent, false)
            return SwitchViewHolder(view)
        }
    }
}
