/*
 * Ranks item ids for a query by adding three scores: the item's own visit history, the
 * best-scoring history from matching past queries or ids, and an extra score from the delegate. It
 * then sorts by that total. Each visit is weighted by its age in visitWeight, and frecencyScore
 * turns an entry into one score. recordSelection is the write path: it updates the per-query and
 * per-item maps, prunes stale entries and saves the cache through the delegate.
 */
package app.core

import app.core.TimeFormatKt.secondsSince
import com.zentelor.android.data.models.FrecencyCache
import com.zentelor.android.data.models.FrecencyEntry
import com.zentelor.android.data.models.ItemFrecencyEntry
import com.zentelor.android.data.models.QueryFrecencyEntry

class FrecencyRanker(private val delegate: FrecencyStore) {
	/**
	 * There is no backing field, so every read of cache calls delegate.loadCache().
	 */
	private val cache: FrecencyCache
		get() {
            return delegate.loadCache()
		}

	private fun delegateScore(current: String, query: String): Int {
        return delegate.extraScore(current, query)
	}

	/**
	 * This averages the age weights and scales the result by count. For example, visits 2 hours
	 * and 2 days old give 100 + 60 = 160, and with count 3 that is 480 / 2 = 240. When reduced, it
	 * is 80 * 3 / 2 = 120.
	 */
	private fun frecencyScore(frecencyEntry: FrecencyEntry): Int {
		// The early return keeps the division below from dividing by zero.
		if (frecencyEntry.visits.size == 0) return 0
		// This is taken once so that every visit is aged against the same instant.
		var p = System.currentTimeMillis()
		var sum = 0
		frecencyEntry.visits.forEach { visit ->
			sum += visitWeight(secondsSince(visit, p).toInt())
		}
		if (frecencyEntry.reduced) sum = (sum * 0.5f).toInt()
		return (sum * frecencyEntry.count) / frecencyEntry.visits.size
	}

	private class FrecencyEntryHolder(val id: String, val entry: FrecencyEntry) {
		override fun equals(other: Any?): Boolean {
			if (this === other) return true
			if (other !is FrecencyEntryHolder) return false
			if (id != other.id) return false
			if (entry != other.entry) return false

			return true
		}

		override fun hashCode(): Int {
			return id.hashCode() * 31 + entry.hashCode()
		}

		override fun toString(): String {
			return "FrecencyEntryHolder(id=$id, entry=$entry)"
		}
	}

	/**
	 * Gather all entries that match either:
	 *   - entries recorded for a past query that contains [query]
	 *   - item entries whose id is contained in [query]
	 * For each id, the entry with the higher score is kept.
	 */
	private fun collectCandidates(query: String): Map<String, FrecencyEntryHolder> {
		val matches = mutableListOf<FrecencyEntryHolder>()
		// An empty query is contained in every key, so it matches every past-query entry.
		cache.visitsByIdByQuery.forEach { (k, entries) ->
			if (k.contains(query)) matches.addAll(entries.map {
				FrecencyEntryHolder(
					it.key,
					it.value
				)
			})
		}
		cache.visitsById.forEach { (k, visit) ->
			if (query.contains(k)) matches.add(FrecencyEntryHolder(k, visit))
		}
		// When an id occurs more than once, the higher-scoring holder is kept. On a tie the first
		// one seen stays, because the comparison is strict.
		val entriesById = mutableMapOf<String, FrecencyEntryHolder>()
		matches.forEach { m ->
			val existing = entriesById[m.id]
			if (existing == null) entriesById[m.id] = m
			else if (frecencyScore(m.entry) > frecencyScore(existing.entry)) entriesById[m.id] = m
		}
		return entriesById
	}

	private fun compareEntries(q1: FrecencyEntry2, q2: FrecencyEntry2): Int {
		// Higher scores sort first, and equal scores keep the input order. For example, two items
		// that both score 50, at index 2 and index 0, come out with index 0 first.
		return if (q1.score == q2.score) q1.index - q2.index
		else q2.score - q1.score
	}

	/**
	 * Scores each inbox item, accounting for
	 *  - The item's own visits
	 *  - The best matching entry from [candidates]
	 *  - The delegate's score for the item and [query]
	 */
	private fun scoreItems(
		candidates: Map<String, FrecencyEntryHolder>,
		inboxItems: List<String>,
		query: String
	): List<FrecencyEntry2> {
		val entries = mutableListOf<FrecencyEntry2>()
		inboxItems.forEachIndexed { idx, itemId ->
			var score = 0

			// An id whose text appears in the query may also be in candidates through visitsById,
			// so its own entry can be counted both here and below.
			val exactVisitEntry = cache.visitsById[itemId]
			if (exactVisitEntry != null)
				score += frecencyScore(exactVisitEntry)

			candidates[itemId]?.let { score += frecencyScore(it.entry) }

			score += delegateScore(itemId, query)

			entries.add(FrecencyEntry2(itemId, score, idx))
		}
		return entries
	}

	private fun isRecent(entry: FrecencyEntry): Boolean {
		if (entry.visits.isEmpty()) return false
		val lastVisit = entry.visits.lastOrNull() ?: return false
		// Only the last element of visits is checked. The threshold is 8640000 seconds, which is
		// 100 days.
		return secondsSince(lastVisit) < HISTORY_QUERY_CLEANUP_THRESHOLD_IN_SECONDS
	}

	fun rankItems(
		itemIds: List<String>,
		query: String
	): List<FrecencyEntry2> {
		val candidates = collectCandidates(query)
		var rankedItems = scoreItems(candidates, itemIds, query)
		return rankedItems.sortedWith { q1, q2 -> compareEntries(q1, q2) }
	}

	fun pruneStaleEntries() {
		val toRemove = mutableListOf<String>()
		// Each value is replaced with a filtered copy during the loop. Emptied queries are only
		// collected here and are removed after the loop.
		cache.visitsByIdByQuery.forEach {
			cache.visitsByIdByQuery[it.key] =
				it.value.filter { isRecent(it.value) }.toMutableMap()
			if (cache.visitsByIdByQuery[it.key]?.isEmpty() == true) toRemove.add(it.key)
		}
		toRemove.forEach { cache.visitsByIdByQuery.remove(it) }

		val toRemoveIds = mutableListOf<String>()
		cache.visitsById.forEach {
			if (!isRecent(it.value)) toRemoveIds.add(it.key)
		}
		toRemoveIds.forEach { cache.visitsById.remove(it) }
	}

	/**
	 * Record that the item [selectionId] was selected
	 * for [query].
	 *
	 * The frecency algorithm uses this data to improve its
	 * search results.
	 */
	fun recordSelection(selectionId: String, query: String) {
		val queryFrecencies = cache.visitsByIdByQuery[query]
		if (queryFrecencies != null) {
			if (queryFrecencies.containsKey(selectionId)) queryFrecencies[selectionId]?.recordVisit()
			else queryFrecencies[selectionId] = QueryFrecencyEntry()
			cache.visitsByIdByQuery[query] = queryFrecencies
		} else {
			cache.visitsByIdByQuery[query] = mutableMapOf(selectionId to QueryFrecencyEntry())
		}
		val entry = cache.visitsById[selectionId]
		if (entry != null) {
			entry.recordVisit()
			cache.visitsById[selectionId] = entry
		} else {
			cache.visitsById[selectionId] = ItemFrecencyEntry()
		}
		// Pruning runs before saving, so stale entries are not persisted.
		pruneStaleEntries()
		delegate.saveCache(cache)
	}

	/**
	 * Get the weight of an amount of seconds since
	 * the date of a visit. This is based on a very
	 * basic sorting of buckets.
	 */
	private fun visitWeight(secondsSince: Int): Int = when {
		secondsSince >= 0 && secondsSince < SECONDS_IN_FOUR_HOURS -> 100
		SECONDS_IN_FOUR_HOURS <= secondsSince && secondsSince < SECONDS_IN_DAY -> 80
		SECONDS_IN_DAY <= secondsSince && secondsSince < SECONDS_IN_THREE_DAYS -> 60
		SECONDS_IN_THREE_DAYS <= secondsSince && secondsSince < SECONDS_IN_WEEK -> 40
		SECONDS_IN_WEEK <= secondsSince && secondsSince < SECONDS_IN_MONTH -> 20
		SECONDS_IN_MONTH <= secondsSince && secondsSince < HISTORY_QUERY_CLEANUP_THRESHOLD_IN_SECONDS -> 10
		else -> 0
	}

	private companion object {
		const val SECONDS_IN_FOUR_HOURS = 14400
		const val SECONDS_IN_DAY = 86400
		const val SECONDS_IN_THREE_DAYS = 259200
		const val SECONDS_IN_WEEK = 604800
		const val SECONDS_IN_MONTH = 2592000
		const val HISTORY_QUERY_CLEANUP_THRESHOLD_IN_SECONDS = 8640000
	}
}
