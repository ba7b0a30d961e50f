/*
 * Holds a serializable line-and-column pair that is compared by value, with Invalid as the (-1,
 * -1) position.
 */
package position

import java.io.Serializable

class Position(
    private val line: Int,
    private val column: Int
): Serializable {

    companion object {
        val Invalid = Position(-1, -1)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Position) return false
        if (line != other.line) return false
        return column == other.column
    }

    override fun hashCode(): Int = line * 31 + column

    override fun toString(): String = "Position(line=$line, column=$column)"

}
