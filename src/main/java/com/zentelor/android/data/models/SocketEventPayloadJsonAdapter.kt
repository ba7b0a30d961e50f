/*
 * Converts SocketEventPayload to and from a JSON object with a single required eventPayload key.
 * The nested object is handed to the SocketEvent adapter obtained from Moshi, so the rules for the
 * event's own fields live there. fromJson throws if the key is absent or its value is null. toJson
 * rejects a null wrapper.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SocketEventPayloadJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SocketEventPayload>() {
    /**
     * 40 is 21 prefix characters, plus 18 for SocketEventPayload, plus 1 for the closing bracket.
     */
    override fun toString(): String = buildString(40) {
        append("GeneratedJsonAdapter(").append("SocketEventPayload").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of(
        "eventPayload"
    )

    private val socketEventAdapter: JsonAdapter<SocketEvent> = moshi.adapter(
        SocketEvent::class.java,
        emptySet(), "eventPayload"
    )

    override fun fromJson(reader: JsonReader): SocketEventPayload {
        var eventPayload: SocketEvent? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit null is rejected here, before the missing-key check that runs after
                // endObject.
                0 -> eventPayload = socketEventAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "eventPayload",
                    "eventPayload",
                    reader
                )
                -1 -> {
                    // Other keys are skipped along with their values, so extra fields in the
                    // payload are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SocketEventPayload(
            eventPayload = eventPayload ?: throw Util.missingProperty(
                "eventPayload",
                "eventPayload", reader
            )
        )
    }

    override fun toJson(writer: JsonWriter, value_: SocketEventPayload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("eventPayload")
        socketEventAdapter.toJson(writer, value_.eventPayload)
        writer.endObject()
    }
}
