/*
 * Converts BadgeCategorizedCount to and from a JSON object by hand for Moshi. Both nested adapters
 * are obtained from the Moshi instance once, at construction. fromJson reads the object in one
 * pass. It matches each key to an index through options, hands the value to the adapter for that
 * field, and skips unknown keys. toJson writes all three keys in the same fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BadgeCategorizedCountJsonAdapter(moshi: Moshi) : JsonAdapter<BadgeCategorizedCount>() {
    /**
     * The key order here sets the index selectName returns: 0 count, 1 countByForumId, 2
     * countByDirectForumId. Any reordering must be mirrored in the when branches of fromJson.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("count", "countByForumId", "countByDirectForumId")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "count"
    )

    /**
     * One adapter serves both map fields. The trailing name only labels the first property for
     * Moshi's lookup.
     */
    private val nullableMapOfStringIntAdapter: JsonAdapter<Map<String, Int>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableMap::class.java,
            String::class.java,
            Int::class.javaObjectType
        ),
        emptySet(), "countByForumId"
    )

    override fun toString(): String {
        return buildString(43) {
            append("GeneratedJsonAdapter(").append("BadgeCategorizedCount").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): BadgeCategorizedCount {
        var count: Int? = null
        var countByForumId: Map<String, Int>? = null
        var countByDirectForumId: Map<String, Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> count = nullableIntAdapter.fromJson(reader)
                1 -> countByForumId = nullableMapOfStringIntAdapter.fromJson(reader)
                2 -> countByDirectForumId = nullableMapOfStringIntAdapter.fromJson(reader)
                -1 -> {
                    // selectName returns -1 without consuming an unmatched name, so both the name
                    // and its value must be skipped to keep the reader aligned on the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Keys missing from the input stay null, e.g. {"count":3} yields BadgeCategorizedCount(3,
        // null, null).
        return BadgeCategorizedCount(
            count,
            countByForumId,
            countByDirectForumId
        )
    }

    override fun toJson(writer: JsonWriter, value_: BadgeCategorizedCount?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("count")
        nullableIntAdapter.toJson(writer, value_.count)
        writer.name("countByForumId")
        nullableMapOfStringIntAdapter.toJson(writer, value_.countByForumId)
        writer.name("countByDirectForumId")
        nullableMapOfStringIntAdapter.toJson(writer, value_.countByDirectForumId)
        writer.endObject()
    }
}
