/*
 * Parses and writes OrgBadgeCountsResponse JSON with Moshi. fromJson reads the two named fields
 * into nullable locals and skips unknown names. It throws if either field is null in the JSON or
 * still unseen when the object ends. No defaults apply, so the constructor is called directly.
 * toJson writes both fields in a fixed order and hands the array to an adapter resolved for its
 * element type.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util

class OrgBadgeCountsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<OrgBadgeCountsResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("totalBadgeCount", "orgCounts")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "totalBadgeCount")

    /**
     * Types.arrayOf builds the Array<OrgCount> type, so Moshi can resolve an array adapter for it.
     */
    private val arrayOfOrgCountAdapter: JsonAdapter<Array<OrgCount>> = moshi.adapter(Types.arrayOf(OrgCount::class.java), emptySet(), "orgCounts")

    override fun toString(): String {
        return StringBuilder(44).append("GeneratedJsonAdapter(").append("OrgBadgeCountsResponse").append(')').toString() }

    override fun fromJson(reader: JsonReader): OrgBadgeCountsResponse {
        // Null here means the field has not been read yet; the checks in the constructor call rely
        // on that.
        var totalBadgeCount: Int? = null
        var orgCounts: Array<OrgCount>? = null
        reader.beginObject()
            while (reader.hasNext()) {
    when (reader.selectName(options)) {
        0 -> totalBadgeCount = intAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("totalBadgeCount", "totalBadgeCount", reader)
        1 -> orgCounts = arrayOfOrgCountAdapter.fromJson(reader)
        ?: throw Util.unexpectedNull("orgCounts", "orgCounts", reader)
        -1 -> {
        // Unknown name, skip it.
        reader.skipName()
        reader.skipValue() }
    } }
        reader.endObject()
        // For example, an object holding only totalBadgeCount fails here with missingProperty for
        // orgCounts.
        return OrgBadgeCountsResponse(
        totalBadgeCount = totalBadgeCount ?: throw Util.missingProperty("totalBadgeCount", "totalBadgeCount", reader),
        orgCounts = orgCounts ?: throw Util.missingProperty("orgCounts", "orgCounts", reader) ) }

    /**
     * A null value throws, so nullable writes need nullSafe.
     */
    override fun toJson(writer: JsonWriter, value: OrgBadgeCountsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("totalBadgeCount")
        intAdapter.toJson(writer, value.totalBadgeCount)
        writer.name("orgCounts")
        arrayOfOrgCountAdapter.toJson(writer, value.orgCounts)
        writer.endObject() }
}
