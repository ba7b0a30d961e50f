/*
 * Sealed set of invitation shapes that a caller can branch on exhaustively: one per target kind, a
 * chained list of invitations, and a catch-all.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

sealed class InvitationDetails {
    @JsonClass(generateAdapter = true)
    class ThreadInvitation(val invitingUser: User, val threadToJoin: ExpandedThread) : InvitationDetails()

    @JsonClass(generateAdapter = true)
    class SpaceInvitation(val invitingUser: User, val spaceToJoin: Group) : InvitationDetails()

    @JsonClass(generateAdapter = true)
    class OrgInvitation(val invitingUser: User, val orgToJoin: Org) : InvitationDetails()

    /**
     * This class has no JsonClass annotation, so Moshi codegen generates no adapter for it.
     */
    class ChainedInvitations(val invitingUser: User, val invitations: List<Invitation>) : InvitationDetails()

    class Other() : InvitationDetails()
}
