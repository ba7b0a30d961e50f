/*
 * Binds one email input row. Each bind swaps the text watcher, so edits go to the current item and
 * delegate. Typed text flows through EmailTextWatcher, which stores it on the EmailItem and
 * reports it with the row index.
 */
package app.signup

import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.resources.ResourceIds
import com.google.android.material.textfield.TextInputEditText
import com.zentelor.android.R
import app.text.SimpleTextWatcher

class InviteMemberViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    interface EmailChangeListener {
        fun onEmailChanged(email: String, index: Int)
    }

    /**
     * Kept so the next bind can detach it; it is null before the first bind.
     */
    private var textWatcher: SimpleTextWatcher? = null

    fun bind(data: InviteMemberItem.EmailItem, delegate: EmailChangeListener) {
        // Detach the previous watcher so setting the text is not reported as an edit
        itemView.findViewById<TextInputEditText>(ResourceIds.email_input).removeTextChangedListener(textWatcher)
        itemView.findViewById<TextInputEditText>(ResourceIds.email_input).setText(data.email)

        // A new watcher is attached only after setText, so only later user edits reach the
        // delegate for this item.
        textWatcher = EmailTextWatcher(data, delegate)
        itemView.findViewById<TextInputEditText>(ResourceIds.email_input).addTextChangedListener(textWatcher)
    }

    class EmailTextWatcher(
        private val data: InviteMemberItem.EmailItem,
        private val delegate: EmailChangeListener
    ) : SimpleTextWatcher() {
        override fun afterTextChanged(editable: Editable?) {
            // The text is written into the item itself, so the adapter's model holds the latest
            // text without a resubmit.
            data.email = editable.toString()
            delegate.onEmailChanged(editable.toString(), data.index)
        }
    }

    class Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): InviteMemberViewHolder {
            // Inflated with attachToRoot false, because RecyclerView adds the row view itself.
            val view = inflater.inflate(R.layout.item_invite_member_row, parent, false)
            return InviteMemberViewHolder(view)
        }
    }

    companion object {
        val FACTORY = Factory()
    }

}
