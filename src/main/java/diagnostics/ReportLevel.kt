/*
 * Three report levels with string values, plus equality checks for IGNORE and WARN.
 */
package diagnostics

enum class ReportLevel(val value: String) {
    IGNORE("ignore"),
    WARN("warn"),
    STRICT("strict");

    fun isIgnore(): Boolean = this == IGNORE
    fun isWarn(): Boolean = this == WARN

    companion object
}
