/*
 * Drives one list row where the user types a new email address and submits it. A text watcher
 * re-checks the field on every edit and enables the submit button only for a valid address. A
 * click sends the text through the injected API; on success the field is cleared and the address
 * is reported to the delegate. The adapter calls refresh on rebind so that the button matches
 * whatever text the recycled field still holds.
 */
package app.account

import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.api.Result
import app.api.StandardResponseCallback
import app.api.ThreadsAPI
import app.text.SimpleTextWatcher
import app.viewutil.ViewUtils.hideKeyboard
import app.viewutil.isTextValidEmail
import com.zentelor.android.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class AddEmailHolder(val view: View, private val delegate: AddEmailDelegate) :
    RecyclerView.ViewHolder(view), KoinComponent {

    /**
     * Resolved lazily from Koin, so the lookup happens on first use rather than when the holder is
     * built.
     */
    private val emailRepository: ThreadsAPI by inject()

    init {
        view.findViewById<EditText>(R.id.text_field).addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                updateButtonState()
            }
        })

        view.findViewById<Button>(R.id.submitBtn).setOnClickListener {
            submitEmail(delegate)
        }
    }

    /**
     * The address is read when the button is clicked, so the delegate receives exactly the text
     * that was sent, even though the field is cleared afterwards.
     */
    private fun submitEmail(delegate: AddEmailDelegate) {
        val email = view.findViewById<EditText>(R.id.text_field).text.toString()
        hideKeyboard(view)
        emailRepository.addEmail(email).enqueue(object : StandardResponseCallback() {
                override fun onResult(result: Result<Unit?>) {
                    // Only Success clears the field; any other result keeps the typed text for a
                    // retry and shows a generic toast.
                    if (result is Result.Success) {
                        // Clearing the text fires the watcher, which disables the button until a
                        // new valid address is typed.
                        view.findViewById<EditText>(R.id.text_field).text = null
                        delegate.onEmailSubmitted(email)
                    } else {
                        Toast.makeText(view.context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                    }
                }
            })
    }

    private fun updateButtonState() {
        val isValid = view.findViewById<EditText>(R.id.text_field).isTextValidEmail()
        view.findViewById<Button>(R.id.submitBtn).isEnabled = isValid
    }

    fun refresh() {
        updateButtonState()
    }

    interface AddEmailDelegate {
        fun onEmailSubmitted(email: String)
    }

    companion object EmailHolderFactory {
        fun create(inflater: LayoutInflater, parent: ViewGroup, delegate: AddEmailDelegate): AddEmailHolder {
            val view = inflater.inflate(R.layout.item_add_email_row, parent, false)
            return AddEmailHolder(view, delegate)
        }
    }
}
