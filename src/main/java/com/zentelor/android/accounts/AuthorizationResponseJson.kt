/*
 * Decoded authorization reply; every field is nullable, so absent JSON members stay null.
 */
package com.zentelor.android.accounts

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class AuthorizationResponseJson(
  val account: Account?,
  val additionalFactorRequired: Boolean?,
  val supportedAdditionalFactors: List<String>?,
)
