/*
 * Wraps the version requirement entries read from a Kotlin metadata VersionRequirementTable and
 * looks them up by index. An index outside the list returns null. A table with no entries maps to
 * one shared empty instance.
 */
package app.version2

import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.VersionRequirement
import kotlin.reflect.jvm.internal.impl.metadata.ProtoBuf.VersionRequirementTable

class VersionRequirements private constructor(private val requirements: List<VersionRequirement>) {

    fun getRequirement(index: Int): VersionRequirement? {
        return requirements.getOrNull(index)
    }
    companion object {

        /** VersionRequirements instance with no requirements inside it.  */
        private val EMPTY = VersionRequirements(listOf())

        val empty: VersionRequirements
            get() = EMPTY

        /**
         * Loads requirements from a requirements table.
         */
        fun fromTable(table: VersionRequirementTable): VersionRequirements {
            if (table.requirementCount == 0) {
                return empty
            } else {
                return VersionRequirements(table.requirementList)
            }
        }

    }

}
