/*
 * Binds one row for a stored address: the address text, which action buttons show, and a status
 * line chosen from the verified and primary flags. Click listeners are replaced on every bind and
 * capture the current address, so a recycled row acts on the email it now displays.
 */
package app.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R

class UserEmailHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(email: String, verified: Boolean, primary: Boolean, delegate: UserEmailActions) {
        view.findViewById<TextView>(R.id.emailTxt).text = email
        view.findViewById<Button>(R.id.makePrimaryBtn).visibility = if (verified) View.GONE else View.VISIBLE

        // The delete button is hidden for the primary address and shown for every other one.
        view.findViewById<Button>(R.id.deleteBtn).visibility = if (primary) View.GONE else View.VISIBLE

        // Of the four flag combinations, only unverified plus primary hides the status line.
        // Verified picks primary_email, and the remaining case picks unverified_email.
        if (!verified && primary) {
            view.findViewById<TextView>(R.id.descriotionTxt).visibility = View.GONE
        } else {
            view.findViewById<TextView>(R.id.descriotionTxt).visibility = View.VISIBLE
            view.findViewById<TextView>(R.id.descriotionTxt).setText(if (verified) R.string.primary_email else R.string.unverified_email)
        }

        view.findViewById<Button>(R.id.deleteBtn).setOnClickListener {
            delegate.onDelete(email)
        }
        view.findViewById<Button>(R.id.makePrimaryBtn).setOnClickListener {
            delegate.onMakePrimary(email)
        }
    }

    interface UserEmailActions {
        fun onMakePrimary(email: String)
        fun onDelete(email: String)
    }

    companion object UserEmailHolderFactory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): UserEmailHolder {
            val view = inflater.inflate(R.layout.item_user_email_row, parent, false)
            return UserEmailHolder(view)
        }
    }
}
