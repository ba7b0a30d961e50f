/*
 * Converts a Node.Data value to and from a JSON object with Moshi, using one adapter per field
 * type taken from the Moshi instance at construction. Reading matches each name against a fixed
 * option list, keeps each value in a local and clears one mask bit per field seen. The mask then
 * decides between the plain constructor and a defaults-aware constructor found by reflection and
 * cached. Writing emits all twelve fields in a fixed order.
 */
package com.zentelor.android.data.threadformat

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class Node_DataJsonAdapter(moshi: Moshi) : JsonAdapter<Node.Data>() {
    /**
     * Order matters: selectName returns an index into this list, and the when branches in fromJson
     * map each index to a field, so inserting a name shifts every later case. Index 6 is the JSON
     * key "type", which fills mentionType.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "deltaAction",
            "startValue", "depth", "listOrdinal", "name", "type", "href", "title", "fileID",
            "description", "language")

    /**
     * One String adapter serves every string field, not only uid.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(),
            "uid")

    /**
     * Its result is not nullable, so fromJson turns a JSON null for deltaAction into an
     * unexpectedNull error.
     */
    private val diffDocumentDeltaTypeAdapter: JsonAdapter<DiffDocumentDeltaType> =
            moshi.adapter(DiffDocumentDeltaType::class.java, emptySet(), "deltaAction")

    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(),
            "startValue")

    /**
     * Reads and writes the value stored under the JSON key "type", not "mentionType".
     */
    private val nullableMentionTypeAdapter: JsonAdapter<MentionType?> =
            moshi.adapter(MentionType::class.java, emptySet(), "mentionType")

    public override fun toString(): String =
            buildString(31) {
                append("GeneratedJsonAdapter(")
                append("Node.Data")
                append(')')
            }

    @Volatile
    private var constructorRef: Constructor<Node.Data>? = null

    public override fun fromJson(reader: JsonReader): Node.Data {
        var uid: String? = null
        var deltaAction: DiffDocumentDeltaType? = null
        var startValue: Int? = null
        var depth: Int? = null
        var listOrdinal: Int? = null
        var name: String? = null
        var mentionType: MentionType? = null
        var href: String? = null
        var title: String? = null
        var fileID: String? = null
        var description: String? = null
        var language: String? = null
        // Starts with all 32 bits set. The branch for option index n clears bit n, so a bit still
        // set afterwards marks a key that is absent from the JSON. A key that is present with a
        // null value still clears its bit.
        var mask = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Gives the option index of the next name, or -1 for any other name. For a repeated
            // key, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    uid = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x1.inv()
                }
                1 -> {
                    // A deltaAction that is present but null fails here with a JsonDataException
                    // that names the field and the reader's path.
                    deltaAction = diffDocumentDeltaTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "deltaAction", "deltaAction", reader)
                    mask = mask and 0x2.inv()
                }
                2 -> {
                    startValue = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x4.inv()
                }
                3 -> {
                    depth = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x8.inv()
                }
                4 -> {
                    listOrdinal = nullableIntAdapter.fromJson(reader)
                    mask = mask and 0x10.inv()
                }
                5 -> {
                    name = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x20.inv()
                }
                6 -> {
                    mentionType = nullableMentionTypeAdapter.fromJson(reader)
                    mask = mask and 0x40.inv()
                }
                7 -> {
                    href = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x80.inv()
                }
                8 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x100.inv()
                }
                9 -> {
                    fileID = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x200.inv()
                }
                10 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x400.inv()
                }
                11 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    mask = mask and 0x800.inv()
                }
                else -> {
                }
            }
        }
        reader.endObject()
        // The mask equals this value only when all twelve low bits are cleared, meaning every key
        // appeared, so no defaults are needed. The !! on deltaAction holds because a null value
        // there has already thrown.
        if (mask == 0xfffff000.toInt()) {
            return Node.Data(
                    uid = uid,
                    deltaAction = deltaAction!!,
                    startValue = startValue,
                    depth = depth,
                    listOrdinal = listOrdinal,
                    name = name,
                    mentionType = mentionType,
                    href = href,
                    title = title,
                    fileID = fileID,
                    description = description,
                    language = language
            )
        } else {
            // At least one key was missing. The synthetic Kotlin constructor takes the twelve
            // values plus the mask and a marker, and uses a parameter's declared default wherever
            // its bit is set. For example, JSON with only uid and deltaAction leaves mask
            // 0xfffffffc.
            val localConstructor: Constructor<Node.Data>? = this.constructorRef
                    ?: Node.Data::class.java.getDeclaredConstructor(String::class.java,
                    DiffDocumentDeltaType::class.java, Int::class.javaObjectType,
                    Int::class.javaObjectType, Int::class.javaObjectType, String::class.java,
                    MentionType::class.java, String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                        this.constructorRef = it
                    }
            // The trailing null fills the DefaultConstructorMarker parameter.
            return localConstructor!!.newInstance(
                    uid,
                    deltaAction,
                    startValue,
                    depth,
                    listOrdinal,
                    name,
                    mentionType,
                    href,
                    title,
                    fileID,
                    description,
                    language,
                    mask,
                    null
            )
        }
    }

    /**
     * A null value throws instead of being written as JSON null; wrapping the adapter with
     * nullSafe() allows null.
     */
    public override fun toJson(writer: JsonWriter, value_: Node.Data?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // Null fields are passed to their adapters too, so whether their names appear depends on
        // the writer's serializeNulls setting.
        writer.beginObject()
        writer.name("uid")
        nullableStringAdapter.toJson(writer, value_.uid)
        writer.name("deltaAction")
        diffDocumentDeltaTypeAdapter.toJson(writer, value_.deltaAction)
        writer.name("startValue")
        nullableIntAdapter.toJson(writer, value_.startValue)
        writer.name("depth")
        nullableIntAdapter.toJson(writer, value_.depth)
        writer.name("listOrdinal")
        nullableIntAdapter.toJson(writer, value_.listOrdinal)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value_.name)
        writer.name("type")
        nullableMentionTypeAdapter.toJson(writer, value_.mentionType)
        writer.name("href")
        nullableStringAdapter.toJson(writer, value_.href)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value_.title)
        writer.name("fileID")
        nullableStringAdapter.toJson(writer, value_.fileID)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value_.description)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.endObject()
    }
}
