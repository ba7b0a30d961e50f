/*
 * Builds a suggestion row in code as one padded TextView whose start drawable is the item's icon.
 * bind fills the row from a ContentItem and either wires or clears its click handler, so the same
 * row can be rebound between link options and prompts.
 */
package app.mentions

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.viewutil.DimensionExtensionsKt
import com.zentelor.android.ui.widget.content.ContentItem

/**
 * One row of the link suggestions: its icon and title. Tapping a link option reports it to the
 * listener; a prompt row only shows text. A highlighted row is shown activated.
 */
class MentionItemView private constructor(private val root: TextView) {

    interface Listener {
        fun onActionSelected(item: ContentItem.LinkOptionItem)
    }

    fun getRoot(): View = root

    fun bind(item: ContentItem, listener: Listener) {
        root.text = item.title
        // Only the start side gets a drawable; an iconRes of 0 shows none.
        root.setCompoundDrawablesRelativeWithIntrinsicBounds(item.iconRes, 0, 0, 0)
        root.isActivated = item.isSelected
        if (item is ContentItem.LinkOptionItem) {
            root.setOnClickListener { listener.onActionSelected(item) }
        } else {
            // The row may have been bound to a link option before, so its old handler is dropped.
            // Setting a listener turns clickable on and clearing it does not turn it off, so
            // clickable is reset here.
            root.setOnClickListener(null)
            root.isClickable = false
        }
    }

    companion object Factory {
        fun create(inflater: LayoutInflater, parent: ViewGroup?): MentionItemView {
            val context = inflater.context
            // 12 dp serves both as padding on all four sides and as the gap between icon and text.
            val padding = DimensionExtensionsKt.dpToPx(context, 12)
            val view = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.CENTER_VERTICAL
                compoundDrawablePadding = padding
                setPadding(padding, padding, padding, padding)
            }
            return MentionItemView(view)
        }
    }
}
