/*
 * Converts between JSON objects and AcceptedAndIncompleteRequestItemCategorizedCount, matching the
 * three keys by their position in a prebuilt option list and writing them back in that same order.
 * Reading starts every field at null, so a missing key and an explicit null value both leave that
 * field null. Both map fields share one map adapter. toJson refuses a null value rather than
 * writing JSON null.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AcceptedAndIncompleteRequestItemCategorizedCountJsonAdapter(
    moshi: Moshi
) : JsonAdapter<AcceptedAndIncompleteRequestItemCategorizedCount>() {
    /**
     * The order here fixes which branch of the when in fromJson each key reaches: count is 0,
     * countByForumId is 1 and countByDirectForumId is 2.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("count",
        "countByForumId",
        "countByDirectForumId")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "count")

    private val nullableMapOfStringIntAdapter: JsonAdapter<Map<String, Int>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
        Int::class.javaObjectType), emptySet(), "countByForumId")

    override fun toString(): String = buildString(70) {
        append("GeneratedJsonAdapter(").append("AcceptedAndIncompleteRequestItemCategorizedCount")
            .append(')')
    }

    override fun fromJson(reader: JsonReader): AcceptedAndIncompleteRequestItemCategorizedCount {
        var count: Int? = null
        var countByForumId: Map<String, Int>? = null
        var countByDirectForumId: Map<String, Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns -1 for any key not in options, and that key and its value are
            // skipped so unknown fields do not fail parsing. A repeated key overwrites the earlier
            // value.
            when (reader.selectName(options)) {
                0 -> count = nullableIntAdapter.fromJson(reader)
                1 -> countByForumId = nullableMapOfStringIntAdapter.fromJson(reader)
                2 -> countByDirectForumId = nullableMapOfStringIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return AcceptedAndIncompleteRequestItemCategorizedCount(
            count = count,
            countByForumId = countByForumId,
            countByDirectForumId = countByDirectForumId,
        )
    }

    override fun toJson(writer: JsonWriter, value: AcceptedAndIncompleteRequestItemCategorizedCount?) {
        // Callers that need null output must wrap this adapter with nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        nullableIntAdapter.toJson(writer, value.count)
        writer.name("countByForumId")
        nullableMapOfStringIntAdapter.toJson(writer, value.countByForumId)
        writer.name("countByDirectForumId")
        nullableMapOfStringIntAdapter.toJson(writer, value.countByDirectForumId)
        writer.endObject()
    }
}
