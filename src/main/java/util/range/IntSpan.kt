/*
 * Holds an inclusive integer range that is empty when first exceeds last, with equality and
 * hashing that treat every empty span as the same value.
 */
package util.range

import kotlin.ranges.IntProgression

class IntSpan(val first: Int, val last: Int) {

    fun contains(value: Int): Boolean {
        return this.first <= value && value <= this.last
    }

    fun isEmpty(): Boolean {
        return this.first > this.last
    }

    override fun equals(other: Any?): Boolean {
        if (other is IntSpan) {
            // For example 5..2 equals 1..0 because both are empty, and both hash to -1.
            return isEmpty() && other.isEmpty() || (this.first == other.first && this.last == other.last)
        }
        return false
    }

    val endInclusive: Int
        get() = this.last

    val start: Int
        get() = this.first

    override fun hashCode(): Int {
        return if (this.isEmpty()) -1 else 31 * this.first + this.last
    }

    override fun toString(): String {
        return "${this.first}..${this.last}"
    }

    companion object {
        private val EMPTY = IntSpan(1, 0)

        fun getEMPTY(): IntSpan {
            return EMPTY
        }
    }
}
