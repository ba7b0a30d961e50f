package app.core

import kotlin.math.round

object FuzzySearch {

    private class ScoredItem(val item: SearchableItem, val score: Float)

    /**
     * Returns SearchableItems matching the query, frecency-ranked.
     */
    fun search(
        frecency: FrecencyRanker,
        list: List<SearchableItem>,
        query: String
    ): List<SearchableItem> {
        val scoredItems = scoreAndFilter(list, query)
        /**
         * If uids are duplicated, the last item wins. The ranker decides the order, and uids it
         * returns that aren't in the map are dropped.
         */
        val uidToItem = scoredItems.associateBy { it.uid }
        val frecencySourced = scoredItems.map { it.uid }
        val ranked = frecency.rankItems(frecencySourced, query)
        return ranked.mapNotNull { uidToItem[it.uid] }
    }

    /**
     * Scores and filters items by fuzzy match against the query.
     * Returns items sorted by score descending.
     * No frecency integration - use [search] for that.
     */
    fun scoreAndFilter(objects: List<SearchableItem>, query: String): List<SearchableItem> {
        // sortedByDescending is stable, so items with equal scores keep their input order.
        val scored = objects
            .map { obj -> ScoredItem(obj, scoreItem(obj, query)) }
            .filter { it.score > 0f }
            .sortedByDescending { it.score }
        return scored.map { it.item }
    }

    private fun scoreItem(item: SearchableItem, query: String): Float {
        var score = 0f
        for (field in item.searchableFields) {
            score += scoreMatch(field, query)
        }
        return score
    }

    /**
     * Fuzzy score of a single field against the query; 0 means no match.
     */
    private fun scoreMatch(str: String, q: String): Float {
        var score = 0f
        val uc_str = str.uppercase()
        val uc_q = q.uppercase()

        val clean = sanitize(uc_str)
        // An empty query gives no terms, so it scores 0 unless the field equals the query exactly.
        val sq = uc_q.split(" ").filter { it.isNotEmpty() }
        val sstr = uc_str.split(" ").filter { it.isNotEmpty() }
        val sclean = clean.split(" ").filter { it.isNotEmpty() }
        var matchingWords = 0f
        val matchedTerms = mutableSetOf<String>()

        sq.forEach { word ->
            if (sstr.contains(word) || sclean.contains(word)) {
                score += 1
                matchingWords++
                matchedTerms.add(word)
            }
        }

        // At least half of the query words, rounded half-to-even and never below 1, must match
        // whole words. For example, 3 words need 2, and 5 words also need 2. Only the exact-word
        // score is reset here; the prefix pass below still adds to it.
        if (matchingWords < maxOf(1f, round(sq.size.toFloat() / 2).toFloat())) {
            score = 0f
        }

        sstr.forEachIndexed { index, word2 ->
            sq.forEach { word1 ->
                if (word2.startsWith(word1)) {
                    // Earlier field words weigh more: a prefix match on word 0 adds 0.5, and one
                    // on word 1 adds 0.25.
                    score += .5f / (index + 1)
                    matchedTerms.add(word1)
                } else if (sanitize(word2).startsWith(sanitize(word1))) {
                    score += .4f // Nearly as good as a regular start match
                    matchedTerms.add(word1)
                }
            }
        }

        // Every distinct query word must have matched somewhere; a repeated query word such as
        // "A A" counts once.
        if (sq.distinct().size > matchedTerms.size) {
            score = 0f
        } else if (uc_str == uc_q) {
            score += 100
        }

        return score
    }

    private fun sanitize(str: String): String {
        // Regex punctuation becomes spaces, so "E-MAIL" also yields the words "E" and "MAIL".
        return Regex("[-/^$*+?.()|\\[\\]{}#]").replace(str, " ")
    }
}
