/*
 * Converts SocketEventResponse to and from JSON with Moshi. fromJson walks the object's keys and
 * matches each one against the options table by index. It hands each value to a list or Boolean
 * adapter that is fetched from the Moshi instance once, at construction. toJson writes both keys
 * back in the same order. Neither field is required, so a missing key leaves that field null
 * rather than raising an error.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class SocketEventResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SocketEventResponse>() {
    /**
     * The index of each name here is the number that selectName returns, so the order must match
     * the branches in fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "newEvents",
            "refreshClient",
        )

    private val nullableListOfSocketEventPayloadAdapter: JsonAdapter<List<SocketEventPayload>?> =
        moshi.adapter(
            Types.newParameterizedType(
                List::class.java,
                SocketEventPayload::class.java,
            ),
            emptySet(),
            "newEvents",
        )

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(
            Boolean::class.javaObjectType,
            emptySet(),
            "refreshClient",
        )

    /**
     * The capacity of 41 is the exact length of "GeneratedJsonAdapter(" (21), plus
     * "SocketEventResponse" (19), plus ")" (1).
     */
    override fun toString(): String =
        buildString(41) {
            append("GeneratedJsonAdapter(")
            append("SocketEventResponse")
            append(')')
        }

    override fun fromJson(reader: JsonReader): SocketEventResponse {
        var newEvents: List<SocketEventPayload>? = null
        var refreshClient: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> newEvents = nullableListOfSocketEventPayloadAdapter.fromJson(reader)
                1 -> refreshClient = nullableBooleanAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return SocketEventResponse(
            newEvents = newEvents,
            refreshClient = refreshClient,
        )
    }

    override fun toJson(
        writer: JsonWriter,
        response: SocketEventResponse?,
    ) {
        // Only a null top-level response is rejected; null fields inside it are still passed to
        // their adapters.
        if (response == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Both names are always emitted, in declaration order, whether or not their values are
        // null.
        writer.beginObject()
        writer.name("newEvents")
        nullableListOfSocketEventPayloadAdapter.toJson(writer, response.newEvents)
        writer.name("refreshClient")
        nullableBooleanAdapter.toJson(writer, response.refreshClient)
        writer.endObject()
    }
}
