/*
 * Holds one organization read through a Moshi-generated adapter, and serves as an ExpandableItem
 * keyed by uid; the companion defines two constant uid strings.
 */
package com.zentelor.android.data.models

import app.cache.ExpandableItem
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Org(
    override val uid: String,
    val name: String?,
    val domain: String?,
    val logoURL: String?,
    val invitingUser: User?,
    val invitations: List<Invitation>?
) : ExpandableItem<Org> {
    companion object {
        const val PERSONAL_ORG_UID = "-3"
        const val NO_ORG_PLACEHOLDER_UID = "-2"
    }
}
