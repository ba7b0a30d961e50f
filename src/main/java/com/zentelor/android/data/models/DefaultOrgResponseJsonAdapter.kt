/*
 * Reads and writes DefaultOrgResponse as a one-key JSON object, translating the wire name orgID to
 * the Kotlin property orgId. fromJson matches each key against a prebuilt options table and hands
 * the value to Moshi's String adapter, and toJson writes the same single key back.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class DefaultOrgResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<DefaultOrgResponse>() {
    private val options: JsonReader.Options = JsonReader.Options.of("orgID")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "orgId")
    override fun toString(): String {
        return ("GeneratedJsonAdapter("
                + "DefaultOrgResponse"
                + ')')
    }

    override fun fromJson(reader: JsonReader): DefaultOrgResponse {
        var orgId_: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns 0 for orgID and -1 for any other key, whose name and value are
            // then skipped.
            when (reader.selectName(options)) {
                // An explicit null throws at once; a repeated orgID key keeps the last value read.
                0 -> orgId_ = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("orgId", "orgID", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing orgID throws here, after the whole object is consumed.
        return DefaultOrgResponse(
            orgId = orgId_ ?: throw Util.missingProperty("orgId", "orgID", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DefaultOrgResponse?) {
        // Null input is rejected rather than written; nullable writes need the adapter wrapped
        // with nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("orgID")
        stringAdapter.toJson(writer, value_.orgId)
        writer.endObject()
    }
}
