/*
 * Wraps the base version type with a binary reader and a check against the minimum supported
 * version 1.0.7.
 */
package app.version

import app.version2.Version as BaseVersion
import java.io.DataInputStream
import java.io.InputStream

class Version(vararg numbers: Int) : BaseVersion(*numbers) {

    fun isAtLeastMinimum(): Boolean = this.isCompatibleWith(Version.MIN_SUPPORTED)

    companion object {
        // The stream holds a count followed by that many version numbers
        fun readFrom(stream: InputStream): Version {
            val dis = DataInputStream(stream)
            // DataInputStream reads big-endian ints. A count of zero or less yields an empty
            // version, and a stream that ends early throws EOFException.
            val numbers = (1..dis.readInt()).map { dis.readInt() }.toIntArray()
            return Version(*numbers)
        }

        val MIN_SUPPORTED = Version(1, 0, 7)

        init {
            Version()
        }
    }
}
