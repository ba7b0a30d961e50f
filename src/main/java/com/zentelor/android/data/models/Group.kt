/*
 * Holds one group as decoded from JSON by Moshi, plus small helpers that derive display values
 * from its fields. A sentinel uid marks the direct group, and GroupComparator uses that check to
 * sort. orgName resolves the organisation name through the shared org cache, so its answer depends
 * on what that cache holds when it is called.
 */
package com.zentelor.android.data.models

import app.cache.ExpandableItem
import app.cache.ModelCache
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Group(override val uid: String,
                 val name: String,
                 val privacy: GroupPrivacy?,
                 val description: String?,
                 @Json(name="created_timestamp") val createdTimestamp: String,
                 @Json(name="last_updated_timestamp") val lastUpdatedTimestamp: String,
                 @Json(name="orgID") val orgId: String?,
                 @Json(name="memberIDs") val members: List<String>?,
                 @Json(name="pinnedThreadIDs") val pinnedThreadIds: List<String>?,
                 @Json(name="guestIDs") val guestIds: List<String>?,
                 val isPersonal: Boolean?,
                 val invitations: List<Invitation>?,
                 val isArchived: Boolean = false,
                 val archivedByUserID: String?,
                 val archivalReason: String?,
                 val archivalLinkedSpaceID: String?) : ExpandableItem<Group> {

    companion object {
        /**
         * isDirect treats a group as direct only when its uid equals this value.
         */
        const val DIRECT_UID = "-1"
    }

    fun displayDescription(): String? {
        description?.let {
            // For example, " Team " becomes "Team".
            return it.trim()
        }
        return null
    }

    fun isDirect(): Boolean {
        return uid == DIRECT_UID
    }

    fun orgName(): String? {
        // The personal flag wins over orgId, and a null isPersonal counts as false.
        if (isPersonal == true) return "Personal Workspace"
        orgId?.let { id ->
            ModelCache.OrgCache.instance.getById(id)?.let { org ->
                return org.name
            }
        }
        // Reached when orgId is null or the cache has no organisation for that id.
        return null
    }
}
