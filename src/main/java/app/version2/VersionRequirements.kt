package app.version2

import requirements.Requirement
import requirements.RequirementTable

/**
 * The constructor is private, so instances come only from fromTable or empty.
 */
class VersionRequirements private constructor(private val requirements: List<Requirement>) {

    fun getRequirement(index: Int): Requirement? {
        // An out-of-range index returns null instead of throwing.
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
        fun fromTable(table: RequirementTable): VersionRequirements {
            // An empty table returns the shared EMPTY instance, not a new object.
            if (table.requirementCount == 0) {
                return empty
            } else {
                return VersionRequirements(table.requirementList)
            }
        }

    }

}
