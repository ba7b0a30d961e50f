/*
 * Converts OrgCount to and from a JSON object with three optional keys, passing each value to a
 * nested adapter obtained once from the Moshi instance at construction. Reading walks the object
 * key by key, maps each name to a position in a fixed option table, and builds the OrgCount only
 * after the whole object is consumed. Writing emits all three keys in a fixed order, null values
 * included.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class OrgCountJsonAdapter(moshi: Moshi) : JsonAdapter<OrgCount>() {
    /**
     * The index order here is the contract with the when branches in fromJson: "orgID" is 0,
     * "badgeCategorizedCount" 1 and the request-item key 2, so reordering these strings without
     * the branches would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("orgID", "badgeCategorizedCount",
        "acceptedAndIncompleteRequestItemCategorizedCount"
    )

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "orgID")

    private val nullableBadgeCategorizedCountAdapter:
            JsonAdapter<BadgeCategorizedCount?> = moshi.adapter(BadgeCategorizedCount::class.java,
        emptySet(), "badgeCategorizedCount")

    private val nullableAcceptedAndIncompleteRequestItemCategorizedCountAdapter:
            JsonAdapter<AcceptedAndIncompleteRequestItemCategorizedCount?> =
        moshi.adapter(AcceptedAndIncompleteRequestItemCategorizedCount::class.java, emptySet(),
            "acceptedAndIncompleteRequestItemCategorizedCount")

    override fun toString(): String = buildString(30) {
            append("GeneratedJsonAdapter(").append("OrgCount").append(')') }

    /**
     * Every field starts null and stays null if its key is missing or holds JSON null, so an empty
     * object {} gives an OrgCount with all three fields null; a repeated key overwrites the
     * earlier value, so the last one wins.
     */
    override fun fromJson(reader: JsonReader): OrgCount {
        var orgID: String? = null
        var badgeCategorizedCount: BadgeCategorizedCount? = null
        var acceptedAndIncompleteRequestItemCategorizedCount:
                AcceptedAndIncompleteRequestItemCategorizedCount? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> orgID = nullableStringAdapter.fromJson(reader)
                1 -> badgeCategorizedCount = nullableBadgeCategorizedCountAdapter.fromJson(reader)
                2 -> acceptedAndIncompleteRequestItemCategorizedCount =
                    nullableAcceptedAndIncompleteRequestItemCategorizedCountAdapter.fromJson(reader)
                -1 -> {
                    // An unknown key makes selectName return -1, and both its name and its value
                    // must be skipped so the reader lands on the next key instead of misreading
                    // the value as a name.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return OrgCount(
            orgID = orgID,
            badgeCategorizedCount = badgeCategorizedCount,
            acceptedAndIncompleteRequestItemCategorizedCount =
            acceptedAndIncompleteRequestItemCategorizedCount
        )
    }

    /**
     * A null OrgCount throws instead of writing JSON null; callers that need nulls must use the
     * nullSafe wrapper named in the message.
     */
    override fun toJson(writer: JsonWriter, value: OrgCount?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        // Null fields are handed to their adapters too, so whether they appear as explicit nulls
        // depends on the writer's serializeNulls setting.
        writer.name("orgID")
        nullableStringAdapter.toJson(writer, value.orgID)
        writer.name("badgeCategorizedCount")
        nullableBadgeCategorizedCountAdapter.toJson(writer, value.badgeCategorizedCount)
        writer.name("acceptedAndIncompleteRequestItemCategorizedCount")
        nullableAcceptedAndIncompleteRequestItemCategorizedCountAdapter.toJson(writer,
            value.acceptedAndIncompleteRequestItemCategorizedCount)
        writer.endObject()
    }
}
