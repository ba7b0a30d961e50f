/*
 * Wraps a single flag reporting whether a token was found valid.
 */
package com.zentelor.android.data.models

data class TokenVerificationResponse(
    val isTokenValid: Boolean,
)
