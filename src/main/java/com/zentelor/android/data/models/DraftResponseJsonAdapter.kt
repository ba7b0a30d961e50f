/*
 * Converts DraftResponse to and from a JSON object with the keys hasMore, oldestTimestamp and
 * drafts. Each value goes through a Moshi adapter obtained once in the constructor. fromJson
 * stores the fields in local variables while it scans the object, with the keys in any order, and
 * builds the result only after endObject. toJson writes the three keys in a fixed order. Only
 * hasMore is required.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

@Suppress("unused")
class DraftResponseJsonAdapter(moshi: Moshi) : JsonAdapter<DraftResponse>() {
    /**
     * The order of these names sets the indexes that selectName returns: 0 for hasMore, 1 for
     * oldestTimestamp, 2 for drafts, and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("hasMore", "oldestTimestamp", "drafts")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java, emptySet(), "hasMore")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java, emptySet(), "oldestTimestamp")

    private val nullableListOfContentDraftAdapter: JsonAdapter<List<ContentDraft>?> = moshi.adapter<List<ContentDraft>?>(Types.newParameterizedType(List::class.java, ContentDraft::class.java), emptySet(), "drafts")

    override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("DraftResponse").append(')') }

    override fun fromJson(reader: JsonReader): DraftResponse {
        var hasMore: Boolean? = null
        var oldestTimestamp: String? = null
        var drafts: List<ContentDraft>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for hasMore fails here with the key and the reader's
                    // path, instead of being treated as absent.
                    hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore", "hasMore", reader)
                }
                1 -> oldestTimestamp = nullableStringAdapter.fromJson(reader)
                2 -> drafts = nullableListOfContentDraftAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If the hasMore key never appeared, hasMore is still null and this throws. An absent
        // oldestTimestamp or drafts simply stays null.
        return DraftResponse(hasMore = hasMore ?: throw Util.missingProperty("hasMore", "hasMore", reader), oldestTimestamp = oldestTimestamp, drafts = drafts)
    }

    override fun toJson(writer: JsonWriter, value: DraftResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value.hasMore)
        writer.name("oldestTimestamp")
        nullableStringAdapter.toJson(writer, value.oldestTimestamp)
        writer.name("drafts")
        nullableListOfContentDraftAdapter.toJson(writer, value.drafts)
        writer.endObject()
    }
}
