/*
 * Socket event envelope: the source stream, a timestamp string, a type string and an untyped event
 * body, all nullable.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass
import com.zentelor.android.api.DataStreamType

@JsonClass(generateAdapter = true)
data class SocketEvent(
    val dataSource: DataStreamType?,
    val eventAt: String?,
    val type: String?,
    val event:Any?,
)
