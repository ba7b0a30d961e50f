/*
 * Holds an optional list of event payloads and an optional refresh flag.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocketEventResponse(
    val newEvents: List<SocketEventPayload>?,
    val refreshClient: Boolean?,
)
