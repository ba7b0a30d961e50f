/*
 * Groups an optional email, names, org lists and ssoOrg with a required canCreateOrg flag.
 */
package com.zentelor.android.data.models

data class ActivationDetailsResponse(
    val email: String?,
    val canCreateOrg: Boolean,
    val joinableOrgs: List<Org>?,
    val autoJoinOrgs: List<Org>?,
    val firstName: String?,
    val lastName: String?,
    val ssoOrg: Org?
)
