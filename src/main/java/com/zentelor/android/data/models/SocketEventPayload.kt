/*
 * Wrapper whose required eventPayload field holds one SocketEvent.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SocketEventPayload (val eventPayload: SocketEvent)
