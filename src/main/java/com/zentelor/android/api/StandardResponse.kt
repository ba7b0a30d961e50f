/*
 * Wraps an API reply whose payload sits under the single key result.
 */
package com.zentelor.android.api

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
class StandardResponse<T>(val result: T)
