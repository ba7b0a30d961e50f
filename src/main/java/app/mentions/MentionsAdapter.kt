package app.mentions

import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.MultiAutoCompleteTextView

/**
 * Joins the suggestion providers of an editor. The token under the cursor starts with one
 * provider's trigger character; that provider answers the query typed after it, and its rows are
 * the rows of this adapter until another token is typed.
 */
class MentionsAdapter(private val providers: List<MentionSuggestionAdapter>) :
    BaseAdapter(), Filterable, MultiAutoCompleteTextView.Tokenizer {

    private var active: MentionSuggestionAdapter? = null
    private var query: CharSequence? = null

    init {
        // Providers that answer later (a network search) report through their source.
        providers.forEach { provider ->
            provider.getSource().addObserver(this) {
                if (provider === active) notifyDataSetChanged()
            }
        }
    }

    private fun providerFor(trigger: Char): MentionSuggestionAdapter? =
        providers.firstOrNull { it.getTriggerChar() == trigger }

    /**
     * A token starts at a trigger character that begins the text or follows whitespace, with no
     * whitespace between it and the cursor.
     */
    override fun findTokenStart(text: CharSequence, cursor: Int): Int {
        var index = cursor
        while (index > 0) {
            val char = text[index - 1]
            if (char.isWhitespace()) break
            if (providerFor(char) != null && (index == 1 || text[index - 2].isWhitespace())) {
                return index - 1
            }
            index--
        }
        return cursor
    }

    override fun findTokenEnd(text: CharSequence, cursor: Int): Int {
        var index = cursor
        while (index < text.length && !text[index].isWhitespace()) {
            index++
        }
        return index
    }

    /**
     * The chosen row replaces the token and is followed by a space; a styled row keeps its spans.
     */
    override fun terminateToken(text: CharSequence): CharSequence {
        if (text.isNotEmpty() && text[text.length - 1] == ' ') return text
        return if (text is Spanned) {
            val terminated = SpannableString("$text ")
            TextUtils.copySpansFrom(text, 0, text.length, Any::class.java, terminated, 0)
            terminated
        } else {
            "$text "
        }
    }

    override fun getCount(): Int = active?.count ?: 0

    override fun getItem(position: Int): Mentionable = active!!.getItem(position) as Mentionable

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View =
        active!!.getView(position, convertView, parent)

    override fun getViewTypeCount(): Int = providers.sumOf { it.viewTypeCount }.coerceAtLeast(1)

    /**
     * View types are numbered per provider, one range after the other, so recycled rows of one
     * provider are never handed to another.
     */
    override fun getItemViewType(position: Int): Int {
        val provider = active ?: return 0
        val offset = providers.takeWhile { it !== provider }.sumOf { it.viewTypeCount }
        return offset + provider.getItemViewType(position)
    }

    override fun areAllItemsEnabled(): Boolean = active?.areAllItemsEnabled() ?: true

    override fun isEnabled(position: Int): Boolean = active?.isEnabled(position) ?: false

    /**
     * Tells the provider that answered which row was picked for the current query.
     */
    fun onItemSelected(uid: String) {
        active?.onItemChanged(uid, query)
    }

    fun reset() {
        providers.forEach { it.reset() }
        active = null
        query = null
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter = object : Filter() {
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val results = FilterResults()
            val provider = constraint?.firstOrNull()?.let { providerFor(it) } ?: return results
            val found = provider.search(constraint.subSequence(1, constraint.length))
            results.values = Pair(provider, found)
            results.count = found.size
            return results
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            val (provider, found) = results?.values as? Pair<MentionSuggestionAdapter, List<Mentionable>> ?: run {
                active = null
                notifyDataSetInvalidated()
                return
            }
            active = provider
            query = constraint?.subSequence(1, constraint.length)
            provider.setItems(found)
            notifyDataSetChanged()
        }

        override fun convertResultToString(resultValue: Any?): CharSequence =
            (resultValue as? Mentionable)?.displayText ?: ""
    }
}
