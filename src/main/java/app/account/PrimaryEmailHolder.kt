/*
 * Binds a dropdown row that lists the user's verified addresses and forwards the chosen one to a
 * listener. Each bind builds a fresh ArrayAdapter over the given list and selects its first entry.
 * It then installs a listener that captures that same list, so a reported position always indexes
 * the list the spinner shows.
 */
package app.account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AdapterView
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R

class PrimaryEmailHolder(private val view: View) : RecyclerView.ViewHolder(view) {
    fun bind(verifiedEmails: List<String>, delegate: PrimaryEmailSelectListener) {
        // The listener of the last bind holds the last list: the new adapter's selection must not reach it.
        view.findViewById<Spinner>(R.id.sourceSpinner).onItemSelectedListener = null
        val adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, verifiedEmails)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        view.findViewById<Spinner>(R.id.sourceSpinner).adapter = adapter
        view.findViewById<Spinner>(R.id.sourceSpinner).setPopupBackgroundResource(R.drawable.spinner_dropdown_background)
        // Position 0 is the first verified address in list order; for [a, b] the spinner starts on
        // a.
        view.findViewById<Spinner>(R.id.sourceSpinner).setSelection(0)

        view.findViewById<Spinner>(R.id.sourceSpinner).onItemSelectedListener =
            object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // position comes from the adapter built on this same list, so the index falls
                    // within it.
                    delegate.onEmailSelected(verifiedEmails[position])
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {}
            }
    }

    interface PrimaryEmailSelectListener {
        fun onEmailSelected(email: String)
    }

    companion object PrimaryEmailHolderFactory {
        fun create(inflater: LayoutInflater, parent: ViewGroup): PrimaryEmailHolder {
            val view = inflater.inflate(
                R.layout.item_primary_email_dropdown_row,
                parent,
                false
            )
            return PrimaryEmailHolder(view)
        }
    }
}
