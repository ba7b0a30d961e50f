/*
 * Response carrying an optional verified email ID and whether the token was valid.
 */
package com.zentelor.android.data.models

data class VerifyEmailResponse(
    val verifiedEmailID: String?,
    val isTokenValid: Boolean
)
