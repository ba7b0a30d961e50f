/*
 * Pairs a participant's stored seen state with the raw lastSeenAt timestamp, and reports CAUGHT_UP
 * when that timestamp is strictly later than the newest content.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.core.TimeFormatKt.parseIsoTimestamp

@JsonClass(generateAdapter = true)
data class ParticipantSeenState(
    val state: ThreadSeenState,
    @Json(name = "lastSeenAt") val rawLastSeenAt: String?,
) {
    // Parsed once from the raw timestamp; not serialized.
    @Transient
    val lastSeenAtMs: Long? = rawLastSeenAt?.let { parseIsoTimestamp(it) }

    /**
     * With lastSeenAtMs 2000 and content time 1500 this returns CAUGHT_UP; equal times or either
     * value null fall back to state.
     */
    fun getSeenState(latestContentCreationTime: Long?): ThreadSeenState {
        if (lastSeenAtMs != null && latestContentCreationTime != null &&
            lastSeenAtMs > latestContentCreationTime
        ) {
            return ThreadSeenState.CAUGHT_UP
        }

        return state
    }
}
