package ta

import android.text.Editable
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.text.SimpleTextWatcher

/**
 * Shows how many of maxLength characters are left in a field, in counterView, while the field has
 * focus; the counter is hidden otherwise. Serves as both the field's focus listener and its text
 * watcher. Example: maxLength 28 and "Design" typed shows 22.
 */
class CharacterCounter(
    private val maxLength: Int,
    private val counterView: TextView,
    private val field: EditText
) : SimpleTextWatcher(), View.OnFocusChangeListener {

    init {
        update(field.hasFocus())
    }

    override fun onFocusChange(v: View, hasFocus: Boolean) {
        update(hasFocus)
    }

    override fun afterTextChanged(s: Editable?) {
        update(field.hasFocus())
    }

    private fun update(visible: Boolean) {
        counterView.text = (maxLength - field.length()).toString()
        counterView.visibility = if (visible) View.VISIBLE else View.GONE
    }
}
