/*
 * Converts FrecencyCache to and from a JSON object whose three keys are spelled differently from
 * the Kotlin properties. fromJson reads keys in any order through the options table, skips unknown
 * keys, and records which keys appeared in a bit mask. When every key appeared, it calls the
 * primary constructor directly. Otherwise it calls a reflected defaults constructor that lets the
 * class fill in the missing ones. toJson always writes all three keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class FrecencyCacheJsonAdapter(moshi: Moshi) : JsonAdapter<FrecencyCache>() {
    /**
     * The position of each name here is the index selectName returns, so it must match the when
     * branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "visitsByIDByQuery", "visitsByID", "lastPrunedAtStr")

    private val mutableMapOfStringMutableMapOfStringQueryFrecencyEntryAdapter:
            JsonAdapter<MutableMap<String, MutableMap<String, QueryFrecencyEntry>>> =
                    moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
            Types.newParameterizedType(MutableMap::class.java, String::class.java,
            QueryFrecencyEntry::class.java)), emptySet(),
            "visitsByIdByQuery")

    private val mutableMapOfStringItemFrecencyEntryAdapter:
            JsonAdapter<MutableMap<String, ItemFrecencyEntry>> =
                    moshi.adapter(Types.newParameterizedType(MutableMap::class.java, String::class.java,
            ItemFrecencyEntry::class.java), emptySet(), "visitsById")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "lastPrunedAt")

    @Volatile
    private var constructorRef: Constructor<FrecencyCache>? = null

    override fun toString(): String = "GeneratedJsonAdapter(" + "FrecencyCache" + ")"

    override fun fromJson(reader: JsonReader): FrecencyCache {
        var visitsByIdByQuery: MutableMap<String, MutableMap<String, QueryFrecencyEntry>>? = null
        var visitsById: MutableMap<String, ItemFrecencyEntry>? = null
        var lastPrunedAt: String? = null

        // Bits 1, 2 and 4 stand for the three parameters, and a bit stays set while its key is
        // absent. For example, input with only "visitsByID" leaves bits 1 and 4 set.
        var mask = -1
        reader.beginObject()

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // A present key whose value is JSON null fails here rather than becoming a
                    // null map; an absent key is left to the constructor's default.
                    visitsByIdByQuery =
                            mutableMapOfStringMutableMapOfStringQueryFrecencyEntryAdapter.fromJson(reader) ?: throw
                                    Util.unexpectedNull("visitsByIdByQuery", "visitsByIDByQuery",
                                    reader)

                    mask = mask and (1.inv())
                }
                1 -> {
                    visitsById = mutableMapOfStringItemFrecencyEntryAdapter.fromJson(reader) ?: throw
                            Util.unexpectedNull("visitsById", "visitsByID", reader)

                    mask = mask and (2.inv())
                }
                2 -> {
                    // An explicit null still clears bit 4, so null is passed on rather than
                    // replaced by a default.
                    lastPrunedAt = nullableStringAdapter.fromJson(reader)
                    mask = mask and (4.inv())
                }
            }
        }
        reader.endObject()
        if (mask == (7.inv())) {
                @Suppress("UNCHECKED_CAST")
                return FrecencyCache(
                visitsByIdByQuery as MutableMap<String, MutableMap<String, QueryFrecencyEntry>>,
            visitsById as MutableMap<String, ItemFrecencyEntry>,
            lastPrunedAt
        )
        }
        var localConstructor: Constructor<FrecencyCache>? = this.constructorRef
        if (localConstructor == null) {
            localConstructor = FrecencyCache::class.java.getDeclaredConstructor(
                MutableMap::class.java, MutableMap::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        // The trailing mask tells the constructor which parameters to default, and the null fills
        // the marker slot.
        return localConstructor!!.newInstance(
            visitsByIdByQuery,
            visitsById,
            lastPrunedAt,
            mask,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: FrecencyCache?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("visitsByIDByQuery")
        mutableMapOfStringMutableMapOfStringQueryFrecencyEntryAdapter.toJson(writer,
                value_.visitsByIdByQuery as MutableMap<String, MutableMap<String, QueryFrecencyEntry>>)

        writer.name("visitsByID")
        mutableMapOfStringItemFrecencyEntryAdapter.toJson(writer, value_.visitsById as MutableMap<String, ItemFrecencyEntry>)

        // A null lastPrunedAt goes to the nullable adapter, so whether this key is kept depends on
        // the writer's serializeNulls setting.
        writer.name("lastPrunedAtStr")
        nullableStringAdapter.toJson(writer, value_.lastPrunedAt)

        writer.endObject()
    }
}
