/*
 * Shows the search list row for when there is nothing to list. It shows a prompt when no query has
 * been typed, and otherwise a no-results message naming the query and the kind of result. The
 * companion factory inflates the row without attaching it to the parent. bind fills the one text
 * view with spannable text so parts of it can be bold.
 */
package search

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentelor.android.R
import com.zentelor.android.data.models.SearchResultType
import app.text.spans.SpannableBuilder
import app.text.spans.BoldSpans.bold

class EmptyStateViewHolder(
    private val view: View
): RecyclerView.ViewHolder(view) {
    private val textView = view.findViewById<TextView>(R.id.empty_state_text)

    companion object {
        fun create(inflater: LayoutInflater, parent: ViewGroup): EmptyStateViewHolder {
            return EmptyStateViewHolder(
                inflater.inflate(
                    R.layout.item_search_empty_state_row,
                    parent,
                    false
                )
            )
        }
    }

    /**
     * Maps a result type to the phrase put into the no-results message; null and every other type,
     * such as ALL, fall back to "anything".
     */
    private fun resultTypeDescription(type: SearchResultType?): String {
        return when(type) {
            SearchResultType.THREAD -> "any threads"
            SearchResultType.GROUP -> "any spaces"
            SearchResultType.USER -> "any people"
            else -> "anything"
        }
    }

    fun bind(item: SearchItem.EmptyStateItem) {
        val query = item.query

        // Null and empty queries both take the prompt branch, so a cleared search box shows the
        // prompt, not a no-results message.
        if (query.isNullOrEmpty()) {
            val text = SpannableBuilder(textView.context.getString(R.string.search_empty_state_no_query))
            val boldText = textView.context.getString(R.string.search_empty_state_no_query_bolded)
            textView.setText(text.append(boldText, bold()), TextView.BufferType.SPANNABLE)
        } else {
            val pre = textView.context.getString(R.string.no_search_results_empty_state, query, resultTypeDescription(item.resultType))
            val sb = SpannableBuilder(pre).append(query,bold()).append("\"",bold())
            textView.setText(sb, TextView.BufferType.SPANNABLE)
        }
    }
}
