/*
 * Converts TypeResponse to and from JSON with Moshi by handing each of the five fields to a
 * nullable adapter built once from the given Moshi instance. Reading walks the object's keys in
 * whatever order they arrive, fills local variables and builds the data class at the end, so keys
 * that are missing stay null. Writing emits the five names in a fixed order. The adapters and
 * options are immutable after construction, so one instance can serve repeated calls.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class TypeResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<TypeResponse>() {
    /**
     * The position of each name here is the index selectName returns, which the when branches in
     * fromJson rely on; reordering this list means renumbering them.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "uid", "user", "group", "thread")

    private val nullableUIDTypeAdapter: JsonAdapter<UIDType?> = moshi.adapter(UIDType::class.java,
        emptySet(), "type")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "uid")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java,
        emptySet(), "user")

    private val nullableGroupAdapter: JsonAdapter<Group?> = moshi.adapter(Group::class.java,
        emptySet(), "group")

    private val nullableExpandedThreadAdapter: JsonAdapter<ExpandedThread?> =
        moshi.adapter(ExpandedThread::class.java, emptySet(), "thread")

    /**
     * The capacity 34 is the exact length of the result: 21 characters of prefix, 12 of the type
     * name and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(34) {
            append("GeneratedJsonAdapter(").append("TypeResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): TypeResponse {
        var type: UIDType? = null
        var uid: String? = null
        var user: User? = null
        var group: Group? = null
        var thread: ExpandedThread? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A key that appears twice overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> type = nullableUIDTypeAdapter.fromJson(reader)
                1 -> uid = nullableStringAdapter.fromJson(reader)
                2 -> user = nullableUserAdapter.fromJson(reader)
                3 -> group = nullableGroupAdapter.fromJson(reader)
                4 -> thread = nullableExpandedThreadAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return TypeResponse(
            type = type,
            uid = uid,
            user = user,
            group = group,
            thread = thread
        )
    }


    override fun toJson(writer: JsonWriter, value: TypeResponse?) {
        // A top-level null is rejected rather than written; null fields inside a non-null value
        // are still passed to their adapters.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        nullableUIDTypeAdapter.toJson(writer, value.type)
        writer.name("uid")
        nullableStringAdapter.toJson(writer, value.uid)
        writer.name("user")
        nullableUserAdapter.toJson(writer, value.user)
        writer.name("group")
        nullableGroupAdapter.toJson(writer, value.group)
        writer.name("thread")
        nullableExpandedThreadAdapter.toJson(writer, value.thread)
        writer.endObject()
    }
}
