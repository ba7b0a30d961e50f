/*
 * Moshi-serializable record of one invitation to an email, with optional inviter, status flags and
 * the thread, space or org.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Invitation(
    val uid: String,
    val invitedEmail: String,
    val invitingUser: User?,
    val isRejected: Boolean?,
    val isConfirmed: Boolean?,
    val isAccepted: Boolean?,
    val thread: ExpandedThread?,
    val space: Group?,
    val org: Org?
)
