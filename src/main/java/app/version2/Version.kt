package app.version2

/**
 * Version made of major, minor and patch numbers, with optional components after them.
 *
 * Versions are compared as (major, minor, patch) triplets.
 */
abstract class Version(vararg val numbers: Int) {

    /**
     * Missing numbers default to -1, so they compare below any real value. For example, "1.2" is
     * not at least 1.2.0 because its patch -1 is less than 0.
     */
    val major = numbers.getOrNull(0) ?: -1
    val minor = numbers.getOrNull(1) ?: -1
    private val patch = numbers.getOrNull(2) ?: -1
    /**
     * Numbers after the third are used only by equals and hashCode. The comparisons ignore them.
     */
    private val components = if (numbers.size > 3) {
        numbers.toList().subList(3, numbers.size).toList()
    } else {emptyList()}

    /**
     * True when this version is equal to or newer than major.minor.patch. For example, 1.4.0 is at
     * least 1.3.9.
     */
    fun isAtLeast(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major > major) return true
        if (this.major < major) return false

        // major == that.major
        if (this.minor > minor) return true
        if (this.minor < minor) return false

        // minor == that.minor
        if (this.patch < patch) return false

        return true
    }

    /** Checks if this is equal or newer to [other]  */
    fun isAtLeastVersion(other: Version): Boolean {
        return isAtLeast(other.major, other.minor, other.patch)
    }

    fun isAtMost(major: Int, minor: Int, patch: Int): Boolean {
        if (this.major < major) return true
        if (this.major > major) return false

        // major == that.major
        if (this.minor < minor) return true
        if (this.minor > minor) return false

        // minor == that.minor
        if (this.patch > patch) return false

        return true
    }

    override fun equals(other: Any?): Boolean {
        // Requires the exact same class, so different Version subclasses with the same numbers are
        // never equal.
        if (other == null || javaClass != other.javaClass) return false

        other as Version

        if (major != other.major) return false
        if (minor != other.minor) return false
        if (patch != other.patch) return false
        if (components != other.components) return false

        return true
    }

    /**
     * Checks if this Version's format is compatible with [ourVersion].
     */
    protected fun isCompatibleWith(ourVersion: Version): Boolean {
        // 0.x versions require an exact minor version match.
        if (major == 0) {
            // For example, 0.3.x is compatible only with 0.3.y, never with 0.4.y.
            return ourVersion.major == 0 && minor == ourVersion.minor
        }

        // A lower or equal minor is compatible. For example, 2.1 against our 2.3 is compatible,
        // while 2.4 against our 2.3 is not.
        return major == ourVersion.major && minor <= ourVersion.minor
    }

    override fun hashCode(): Int {
        var result = major
        result += 31 * result + minor
        result += 31 * result + patch
        result += 31 * result + components.hashCode()
        return result
    }

    /**
     * Output stops at the first -1, so [1, 2, -1, 4] prints "1.2". A leading -1 or no numbers
     * prints "unknown".
     */
    override fun toString(): String =
        numbers.takeWhile { it != -1 }
        .takeIf { it.isNotEmpty() }
        ?.joinToString(".")
        ?: "unknown"

    companion object
}
