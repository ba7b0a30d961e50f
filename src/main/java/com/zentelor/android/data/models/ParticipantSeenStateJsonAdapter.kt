/*
 * Converts ParticipantSeenState to and from JSON with the keys "state" and "lastSeenAt", the
 * latter kept as the string rawLastSeenAt. State values go through the ThreadSeenState adapter
 * from Moshi. lastSeenAtMs is neither read nor written, since constructing the object derives it.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ParticipantSeenStateJsonAdapter(moshi: Moshi) : JsonAdapter<ParticipantSeenState>() {
    /**
     * Index 0 is "state" and 1 is "lastSeenAt", matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("state", "lastSeenAt")

    private val threadSeenStateAdapter: JsonAdapter<ThreadSeenState> = moshi.adapter(
        ThreadSeenState::class.java, emptySet(), "state")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "rawLastSeenAt")

    override fun toString(): String = buildString(42) {
            append("GeneratedJsonAdapter(").append("ParticipantSeenState").append(')') }

    override fun fromJson(reader: JsonReader): ParticipantSeenState {
        var state: ThreadSeenState? = null
        var rawLastSeenAt: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // state is required: JSON null throws here, and a missing key throws when the
                // object is built.
                0 -> state = threadSeenStateAdapter.fromJson(reader) ?: throw Util.unexpectedNull("state",
                    "state", reader)
                1 -> rawLastSeenAt = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue() }
            }
        }
        reader.endObject()
        // Constructing the object here is what parses rawLastSeenAt into lastSeenAtMs.
        return ParticipantSeenState(
            state = state ?: throw Util.missingProperty("state", "state", reader),
            rawLastSeenAt = rawLastSeenAt
        )
    }

    override fun toJson(writer: JsonWriter, value: ParticipantSeenState?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("state")
        threadSeenStateAdapter.toJson(writer, value.state)
        // The JSON key differs from the property name, so the writer uses "lastSeenAt" to match
        // what fromJson reads.
        writer.name("lastSeenAt")
        nullableStringAdapter.toJson(writer, value.rawLastSeenAt)
        writer.endObject()
    }
}
