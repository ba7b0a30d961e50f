/*
 * Invitation-details reply in which any field may be absent; the Json annotations map the JSON
 * keys inviter and invitationsToShowcase onto differently named properties.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class InvitationDetailsResponse(
    val spaceInvitation: InvitationDetails.SpaceInvitation?,
    val orgInvitation: InvitationDetails.OrgInvitation?,
    @Json(name = "inviter")
    val invitingUser: User?,
    @Json(name = "invitationsToShowcase")
    val chainedInvitations: List<Invitation>?,
)
