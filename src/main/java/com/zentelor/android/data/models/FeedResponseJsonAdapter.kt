/*
 * Converts FeedResponse to and from JSON with Moshi. Each property goes through its own
 * sub-adapter, fetched from the Moshi instance once at construction. On read, keys are matched
 * against a fixed options table, and the index that selectName returns picks the branch. Values
 * are gathered into nullable locals and checked only after the object closes, so key order in the
 * input does not matter.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FeedResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FeedResponse>() {
    /**
     * The order of these keys fixes the indices 0, 1 and 2 that fromJson switches on, so
     * reordering them would send values to the wrong property.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("hasMore", "oldestTimestamp", "threads")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(), "hasMore"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(
        String::class.java,
        emptySet(), "oldestTimestamp"
    )

    private val listOfExpandedThreadAdapter: JsonAdapter<List<ExpandedThread>> = moshi.adapter(
        Types.newParameterizedType(
            List::class.java,
            ExpandedThread::class.java
        ),
        emptySet(), "threads"
    )

    override fun toString(): String = buildString(34) {
        append("GeneratedJsonAdapter(").append("FeedResponse").append(')')
    }

    override fun fromJson(reader: JsonReader): FeedResponse {
        var hasMore: Boolean? = null
        var oldestTimestamp: String? = null
        var threads: List<ExpandedThread>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for hasMore fails here at once, instead of reaching
                    // the missing-property check.
                    hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "hasMore",
                        "hasMore",
                        reader
                    )
                }

                1 -> {
                    // A null value is accepted here, and a repeated key overwrites the earlier
                    // value.
                    oldestTimestamp = nullableStringAdapter.fromJson(reader)
                }

                2 -> {
                    threads = listOfExpandedThreadAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "threads",
                        "threads",
                        reader
                    )
                }

                -1 -> {
                    // Unknown name: skip both the name and its value
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A required key that never appeared leaves its local null, so a missing hasMore or
        // threads raises a missing-property error, while a missing oldestTimestamp simply stays
        // null.
        return FeedResponse(
            hasMore = hasMore ?: throw Util.missingProperty("hasMore", "hasMore", reader),
            oldestTimestamp = oldestTimestamp,
            threads = threads ?: throw Util.missingProperty("threads", "threads", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: FeedResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value_.hasMore)
        writer.name("oldestTimestamp")
        // The key is always written, with a JSON null when the timestamp is null.
        nullableStringAdapter.toJson(writer, value_.oldestTimestamp)
        writer.name("threads")
        listOfExpandedThreadAdapter.toJson(writer, value_.threads)
        writer.endObject()
    }
}
