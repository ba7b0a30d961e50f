/*
 * Holds the invitation URL from a share-link response, which may be null.
 */
package com.zentelor.android.data.models

data class InvitationShareLinkResponse(
  val invitationUrl: String?
)
