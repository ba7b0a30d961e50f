/*
 * Converts SocketEvent to and from JSON. fromJson walks the object's keys and routes each one by
 * its index in options to a nullable adapter. It never throws for absent or null fields, which
 * simply stay null. toJson writes all four keys in a fixed order. eventAt and type share one
 * String adapter.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.zentelor.android.api.DataStreamType

class SocketEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<SocketEvent>() {
    /**
     * 33 is 21 prefix characters, plus 11 for SocketEvent, plus 1 for the closing bracket.
     */
    override fun toString(): String = buildString(33) {
        append("GeneratedJsonAdapter(").append("SocketEvent").append(')')
    }

    private val options: JsonReader.Options = JsonReader.Options.of(
        "dataSource", "eventAt", "type", "event"
    )

    private val nullableDataStreamTypeAdapter: JsonAdapter<DataStreamType?> = moshi.adapter(
        DataStreamType::class.java,
        emptySet(), "dataSource"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "eventAt"
    )

    /**
     * The Any adapter decodes event into generic values such as maps, lists, strings, numbers or
     * booleans, without knowing any specific event type.
     */
    private val nullableAnyAdapter: JsonAdapter<Any?> = moshi.adapter(
        Any::class.java,
        emptySet(), "event"
    )

    override fun fromJson(reader: JsonReader): SocketEvent {
        var dataSource: DataStreamType? = null
        var eventAt: String? = null
        var type: String? = null
        var event: Any? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Per options, 0 is dataSource, 1 is eventAt, 2 is type and 3 is event. For an unknown
            // key (-1), both the name and the value are skipped so that parsing continues.
            when (reader.selectName(options)) {
                0 -> dataSource = nullableDataStreamTypeAdapter.fromJson(reader)
                1 -> eventAt = nullableStringAdapter.fromJson(reader)
                2 -> type = nullableStringAdapter.fromJson(reader)
                3 -> event = nullableAnyAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SocketEvent(
            dataSource = dataSource,
            eventAt = eventAt,
            type = type,
            event = event
        )
    }

    override fun toJson(writer: JsonWriter, value_: SocketEvent?) {
        // A null SocketEvent is rejected, and the message points to nullSafe() for writing
        // nullable values.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("dataSource")
        nullableDataStreamTypeAdapter.toJson(writer, value_.dataSource)
        writer.name("eventAt")
        nullableStringAdapter.toJson(writer, value_.eventAt)
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_.type)
        writer.name("event")
        nullableAnyAdapter.toJson(writer, value_.event)
        writer.endObject()
    }
}
