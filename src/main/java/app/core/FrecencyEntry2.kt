package app.core

/**
 * One ranked item from FrecencyRanker.rankItems: its id, its total score, and its position in the
 * list that was ranked (which breaks ties).
 */
data class FrecencyEntry2(val uid: String, val score: Int, val index: Int)
