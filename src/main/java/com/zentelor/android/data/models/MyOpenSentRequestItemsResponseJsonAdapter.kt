/*
 * Converts MyOpenSentRequestItemsResponse to and from JSON with Moshi, handing each field to an
 * adapter fetched from the Moshi instance at construction. fromJson streams the object key by key,
 * matching names through the options table, then checks the two required fields before building
 * the data class. toJson writes the five keys in a fixed order. The options order, the when
 * indices and the names written in toJson must all stay in step.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MyOpenSentRequestItemsResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MyOpenSentRequestItemsResponse>() {
    /**
     * Selection order fixes the indices selectName returns, from 0 for requestItemsByContentID to
     * 4 for lastContentID; reordering this list without renumbering the when in fromJson sends
     * values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("requestItemsByContentID",
        "hasMore", "lastEndAt", "lastUID", "lastContentID")

    private val mapOfStringListOfRequestItemAdapter: JsonAdapter<Map<String, List<RequestItem>>?>

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        kotlin.collections.emptySet(),"hasMore")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "lastEndAt")

    init {
        // Builds the Map<String, List<RequestItem>> type at run time, because a class literal
        // cannot carry the generic arguments Moshi needs to choose the nested adapters.
        mapOfStringListOfRequestItemAdapter = moshi.adapter(
            Types.newParameterizedType(Map::class.java, String::class.java,
        Types.newParameterizedType(List::class.java, RequestItem::class.java)), emptySet(), "requestItemsByContentId")
    }


    override fun toString(): String = buildString(52) {
        append("GeneratedJsonAdapter(").append("MyOpenSentRequestItemsResponse").append(')') }

    override fun fromJson(reader: JsonReader): MyOpenSentRequestItemsResponse? {
        var requestItemsByContentId: Map<String, List<RequestItem>>? = null
        var hasMore: Boolean? = null
        var lastEndAt: String? = null
        var lastUID: String? = null
        var lastContentId: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A key repeated in the input overwrites its earlier value, and any key outside
            // options yields -1 and is skipped together with its value.
            when (reader.selectName(options)) {
                0 -> {
                    requestItemsByContentId = mapOfStringListOfRequestItemAdapter.fromJson(reader)
                    // An explicit JSON null for a required field fails here with unexpectedNull,
                    // apart from the missingProperty check after the loop.
                    requestItemsByContentId ?: throw Util.unexpectedNull("requestItemsByContentId",
                        "requestItemsByContentID", reader)
                }
                1 -> {
                    hasMore = booleanAdapter.fromJson(reader)
                    hasMore ?: throw Util.unexpectedNull("hasMore", "hasMore", reader)
                }
                2 -> {
                    lastEndAt = nullableStringAdapter.fromJson(reader)
                }
                3 -> {
                    lastUID = nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    lastContentId = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // A missing required key is detectable only after the whole object is read; absent string
        // fields simply stay null.
        requestItemsByContentId ?: throw Util.missingProperty("requestItemsByContentId",
            "requestItemsByContentID", reader)
        hasMore ?: throw Util.missingProperty("hasMore", "hasMore", reader)

        return MyOpenSentRequestItemsResponse(requestItemsByContentId, hasMore, lastEndAt, lastUID, lastContentId)
    }

    override fun toJson(writer: JsonWriter, value: MyOpenSentRequestItemsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // For the three nullable strings, whether a null value keeps its key depends on the
        // writer's serializeNulls setting.
        writer.beginObject()
        writer.name("requestItemsByContentID")
        mapOfStringListOfRequestItemAdapter.toJson(writer, value.requestItemsByContentId)
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value.hasMore)
        writer.name("lastEndAt")
        nullableStringAdapter.toJson(writer, value.lastEndAt)
        writer.name("lastUID")
        nullableStringAdapter.toJson(writer, value.lastUID)
        writer.name("lastContentID")
        nullableStringAdapter.toJson(writer, value.lastContentId)
        writer.endObject()
    }
}
