/*
 * Minimal reply carrying only an optional error string.
 */
package com.zentelor.android.api

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class DefaultStandardResponse(val error: String?)
