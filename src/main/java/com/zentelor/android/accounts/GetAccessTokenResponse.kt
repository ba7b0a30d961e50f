/*
 * Token reply where the refresh token is optional but accessTokenInfo must be present.
 */
package com.zentelor.android.accounts

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class GetAccessTokenResponse(val refreshToken: String?, val accessTokenInfo: AccessTokenInfo)
