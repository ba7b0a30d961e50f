/*
 * User account with four required strings and optional tokens, including nullable nested token
 * info.
 */
package com.zentelor.android.accounts

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class Account(
    val firstName: String,
    val lastName: String,
    val email: String,
    val uid: String,
    val authToken: String?,
    val refreshToken: String?,
    val accessTokenInfo: AccessTokenInfo?
)
