/*
 * Holds one socket event read from JSON; every field is nullable, so absent keys stay null.
 */
package com.zentelor.android.api

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class SocketEventJson(
    val dataSource: DataStreamType?,
    val eventAt: String?,
    val type: String?,
    val event: Any?,
    val data: Any?,
)
