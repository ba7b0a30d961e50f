/*
 * Reads and writes a MyRequestItemsResponse as a JSON object with seven keys. The nested adapters
 * are fetched from Moshi once, in the constructor, and both directions share them. fromJson
 * collects each known key into a local and skips unknown keys. It then requires requestItems and
 * hasMore to be present. toJson writes all seven keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class MyRequestItemsResponseJsonAdapter(moshi: Moshi) : JsonAdapter<MyRequestItemsResponse>() {
    /**
     * The index of each name here is what selectName returns in fromJson, so this order must match
     * the when branches there. The JSON spellings ending in "ID" differ from the Kotlin property
     * names.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("requestItems", "hasMore", "lastEndAt",
        "lastUID", "total", "countBySpaceID", "countByDirectSpaceID")
    private val listOfRequestItemAdapter: JsonAdapter<List<RequestItem>> = moshi.adapter(Types.newParameterizedType(MutableList::class.java,
        RequestItem::class.java), emptySet(), "requestItems")
    /**
     * This adapter returns null for a JSON null, which fromJson turns into an error for hasMore.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "hasMore")
    /**
     * lastEndAt and lastUID both use this one adapter.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "lastEndAt")
    /**
     * It uses the boxed Integer class, so a JSON null can become a Kotlin null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "total")
    /**
     * Both count maps use this adapter, and the last argument only names the property in Moshi
     * error messages.
     */
    private val nullableMapOfStringIntAdapter: JsonAdapter<MutableMap<String, Int>?> =
            moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
        Int::class.javaObjectType), emptySet(), "countBySpaceId")

    override fun toString(): String = buildString(44) {
        append("GeneratedJsonAdapter(").append("MyRequestItemsResponse").append(')')
    }

    /**
     * Each local starts as null, so a missing key can be told apart from a present one. If a key
     * appears twice, its last value wins.
     */
    override fun fromJson(reader: JsonReader): MyRequestItemsResponse {
        var requestItems: List<RequestItem>? = null
        var hasMore: Boolean? = null
        var lastEndAt: String? = null
        var lastUID: String? = null
        var total: Int? = null
        var countBySpaceId: MutableMap<String, Int>? = null
        var countByDirectSpaceId: MutableMap<String, Int>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A present but null requestItems fails at once. For example,
                // {"requestItems":null} throws and reports the reader's path.
                0 -> requestItems = listOfRequestItemAdapter.fromJson(reader) ?: throw
                Util.unexpectedNull("requestItems", "requestItems", reader)
                1 -> hasMore = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hasMore",
                    "hasMore", reader)
                // Nullable fields accept a JSON null and simply stay null.
                2 -> lastEndAt = nullableStringAdapter.fromJson(reader)
                3 -> lastUID = nullableStringAdapter.fromJson(reader)
                4 -> total = nullableIntAdapter.fromJson(reader)
                5 -> countBySpaceId = nullableMapOfStringIntAdapter.fromJson(reader)
                6 -> countByDirectSpaceId = nullableMapOfStringIntAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both skip calls are needed, because selectName leaves an unmatched name
                    // unread. For example, {"extra":[1,2]} is consumed whole.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing requestItems or hasMore key throws missingProperty. The other fields default
        // to null.
        return MyRequestItemsResponse(
            requestItems = requestItems ?: throw Util.missingProperty("requestItems", "requestItems",
                reader),
            hasMore = hasMore ?: throw Util.missingProperty("hasMore", "hasMore", reader),
            lastEndAt = lastEndAt,
            lastUID = lastUID,
            total = total,
            countBySpaceId = countBySpaceId,
            countByDirectSpaceId = countByDirectSpaceId,
        )
    }

    override fun toJson(writer: JsonWriter, value: MyRequestItemsResponse?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null fields still go to their adapters. Whether their keys show up in the output depends
        // on the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("requestItems")
        listOfRequestItemAdapter.toJson(writer, value.requestItems)
        writer.name("hasMore")
        booleanAdapter.toJson(writer, value.hasMore)
        writer.name("lastEndAt")
        nullableStringAdapter.toJson(writer, value.lastEndAt)
        writer.name("lastUID")
        nullableStringAdapter.toJson(writer, value.lastUID)
        writer.name("total")
        nullableIntAdapter.toJson(writer, value.total)
        writer.name("countBySpaceID")
        // The cast only changes the static type to match the adapter, and the same map instance is
        // written.
        nullableMapOfStringIntAdapter.toJson(writer, value.countBySpaceId as MutableMap<String, Int>?)
        writer.name("countByDirectSpaceID")
        nullableMapOfStringIntAdapter.toJson(writer, value.countByDirectSpaceId as MutableMap<String, Int>?)
        writer.endObject()
    }
}
