/*
 * Converts BadgeCounts to and from a JSON object for Moshi. Nested adapters come from the Moshi
 * instance once, at construction. fromJson walks the object and maps each recognised key, by its
 * index in options, to the matching adapter. Unrecognised keys are skipped, and keys that never
 * appear leave their field null. toJson writes the three keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class BadgeCountsJsonAdapter(moshi: Moshi) : JsonAdapter<BadgeCounts>() {
    /**
     * These indices drive the when in fromJson: 0 totalBadgeCounts, 1
     * totalAcceptedAndIncompleteRequestItemCount, 2 orgCounts.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "totalBadgeCounts",
        "totalAcceptedAndIncompleteRequestItemCount",
        "orgCounts"
    )

    /**
     * Shared by both Int fields, although the name passed refers only to totalBadgeCounts.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(
        Int::class.javaObjectType,
        emptySet(), "totalBadgeCounts"
    )

    /**
     * Elements are decoded through the adapter Moshi resolves for OrgCount, looked up once here.
     */
    private val nullableListOfOrgCountAdapter: JsonAdapter<List<OrgCount>?> = moshi.adapter(
        Types.newParameterizedType(
            MutableList::class.java,
            OrgCount::class.javaObjectType
        ),
        emptySet(), "orgCounts"
    )

    override fun toString(): String {
        return buildString(33) {
            append("GeneratedJsonAdapter(").append("BadgeCounts").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): BadgeCounts {
        var totalBadgeCounts: Int? = null
        var totalAcceptedAndIncompleteRequestItemCount: Int? = null
        var orgCounts: List<OrgCount>? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> totalBadgeCounts = nullableIntAdapter.fromJson(reader)
                // Index 1 reuses the same Int adapter as index 0.
                1 -> totalAcceptedAndIncompleteRequestItemCount = nullableIntAdapter.fromJson(reader)
                2 -> orgCounts = nullableListOfOrgCountAdapter.fromJson(reader)
                -1 -> {
                    // The name is skipped first because selectName did not consume it, and then
                    // its value.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A body of {} yields BadgeCounts(null, null, null).
        return BadgeCounts(
            totalBadgeCounts,
            totalAcceptedAndIncompleteRequestItemCount,
            orgCounts
        )
    }

    override fun toJson(writer: JsonWriter, value_: BadgeCounts?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("totalBadgeCounts")
        nullableIntAdapter.toJson(writer, value_.totalBadgeCounts)
        writer.name("totalAcceptedAndIncompleteRequestItemCount")
        nullableIntAdapter.toJson(writer, value_.totalAcceptedAndIncompleteRequestItemCount)
        writer.name("orgCounts")
        nullableListOfOrgCountAdapter.toJson(writer, value_.orgCounts)
        writer.endObject()
    }
}
