/*
 * Builds a header row in code as a bold TextView and binds a named mention's display name into it.
 */
package app.mentions

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.viewutil.DimensionExtensionsKt

/**
 * A section header among the suggestions; it shows the header's name and cannot be picked.
 */
class NamedMentionHolder private constructor(val itemView: TextView) {

    fun bind(item: Mention.NamedMention) {
        itemView.text = item.displayName
    }

    companion object {
        /**
         * The parent is not used for the view, which gets plain match-width and wrap-height layout
         * params.
         */
        fun create(inflater: LayoutInflater, parent: ViewGroup): NamedMentionHolder {
            val context = inflater.context
            // Example: 8 dp gives 16 dp at the start and end and 8 dp above and below.
            val padding = DimensionExtensionsKt.dpToPx(context, 8)
            val view = TextView(context).apply {
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setTypeface(null, Typeface.BOLD)
                setPadding(padding * 2, padding, padding * 2, padding)
            }
            return NamedMentionHolder(view)
        }
    }
}
