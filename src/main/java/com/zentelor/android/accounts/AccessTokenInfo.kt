/*
 * Access token with its lifetime as an Int and its expiry as a String.
 */
package com.zentelor.android.accounts

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class AccessTokenInfo(
    val accessToken: String,
    val expiresIn: Int,
    val expiresAt: String
)
