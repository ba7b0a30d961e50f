/*
 * Holds a user profile decoded by Moshi, plus helpers that derive an avatar URL, a display name
 * and initials from its fields.
 */
package com.zentelor.android.data.models

import android.text.TextUtils
import app.cache.ExpandableItem
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class User(
    override val uid: String,
    val firstName: String,
    val lastName: String,
    val pic: String?,
    val isActivated: Int,
    val email: String,
    val position: String?,
    val companyName: String?,

    @Json(name = "favoritedGroupIDs")
    val favoriteGroupIds: Set<String>?,

    @Json(name = "orgIDs")
    val orgIds: Set<String>?,

    @Json(name = "doNotDisturbEndAt")
    val dndEndTime: String,

    @Json(name = "userEmails")
    val verifiedEmails: List<UserEmail>?,

    @Json(name = "unverifiedUserEmails")
    val unverifiedEmails: List<UserEmail>?,

    val bio: String?,
    val location: String?,
    val preferredPronoun: String?,
) : ExpandableItem<User> {

    /**
     * A null pic becomes an empty string, so callers always get a non-null value.
     */
    fun avatarUrl() = pic ?: ""

    /**
     * Uses the email only when both names are empty; a single empty name still leaves the space,
     * e.g. "Ann" and "" give "Ann ".
     */
    fun displayName() = if (TextUtils.isEmpty(firstName) && TextUtils.isEmpty(lastName)) {
        email
    } else {
        "$firstName $lastName"
    }

    /**
     * Empty names add nothing, e.g. "Ann" and "" give "A".
     */
    fun initials() = "${firstName.firstOrNull() ?: ""}${lastName.firstOrNull() ?: ""}"

    /**
     * Delegates to the interface's default implementation.
     */
    override fun isMoreExpandedThan(item: User): Boolean =
        super.isMoreExpandedThan(item)

}
