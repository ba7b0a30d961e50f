/*
 * Converts Attachment to and from a JSON object with Moshi. fromJson matches each name to an index
 * in a fixed options table and keeps each value in a nullable local. After the object ends it
 * builds the Attachment in one of two ways. If file was present it calls the primary constructor.
 * Otherwise it uses, through reflection, the Kotlin default-argument constructor, with a bitmask
 * so the default file is computed. toJson writes every property in a fixed order under the same
 * JSON names.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

internal class AttachmentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Attachment>() {
    /**
     * selectName returns a position in this list, and the case numbers in fromJson rely on this
     * order; note the JSON names actorID and parentID.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "createdAt",
        "contentType", "numComments", "numLikes", "content", "description", "title", "actorID",
        "parentID", "parentType", "file")

    /**
     * One adapter per type is shared by every property of that type; stringAdapter serves uid,
     * createdAt, contentType, actorId and parentId.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uid")

    /**
     * The boxed Integer type lets a JSON null come back as null for numComments.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> =
        moshi.adapter(Int::class.javaObjectType, emptySet(), "numComments")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
        emptySet(), "numLikes")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "content")

    private val contentTypeAdapter: JsonAdapter<ContentType> =
        moshi.adapter(ContentType::class.java, emptySet(), "parentType")

    private val fileAdapter: JsonAdapter<File> = moshi.adapter(File::class.java, emptySet(), "file")

    /**
     * The constructor is looked up lazily and kept; two threads racing may both look it up, but
     * they store the same constructor.
     */
    @Volatile
    private var constructorRef: Constructor<Attachment>? = null

    override fun toString(): String = buildString(32) {
        append("GeneratedJsonAdapter(").append("Attachment").append(')')
    }

    override fun fromJson(reader: JsonReader): Attachment {
        var uid: String? = null
        var createdAt: String? = null
        var contentType: String? = null

        var numComments: Int? = null

        var numLikes: Int? = null
        var content: String? = null
        var description: String? = null
        var title: String? = null
        var actorId: String? = null
        var parentId: String? = null
        var parentType: ContentType? = null
        var file: File? = null
        // Each set bit tells the default-argument constructor to compute that parameter's default;
        // only bit 11 (0x0800, file, the twelfth parameter) is ever cleared.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null on a required field fails here as unexpectedNull; an
                    // absent field fails later as missingProperty.
                    uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid",
                        "uid", reader)
                }
                1 -> {
                    createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "createdAt", "createdAt", reader)
                }
                2 -> {
                    contentType = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "contentType", "contentType", reader)
                }
                3 -> {
                    // Absent and explicit null both leave numComments null.
                    numComments = nullableIntAdapter.fromJson(reader)
                }
                4 -> {
                    numLikes = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("numLikes",
                        "numLikes", reader)
                }
                5 -> {
                    content = nullableStringAdapter.fromJson(reader)
                }
                6 -> {
                    description = nullableStringAdapter.fromJson(reader)
                }
                7 -> {
                    title = nullableStringAdapter.fromJson(reader)
                }
                8 -> {
                    actorId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("actorId",
                        "actorID", reader)
                }
                9 -> {
                    parentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "parentId", "parentID", reader)
                }
                10 -> {
                    parentType = contentTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "parentType", "parentType", reader)
                }
                11 -> {
                    file = fileAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "file_", "file", reader)
                    // Clearing bit 11 records that file came from the JSON and needs no default.
                    mask0 = mask0 and 0x0800.inv()
                }
            }
        }
        reader.endObject()
        // -1 with bit 11 cleared is 0xfffff7ff, so equality means file was read and every value is
        // at hand for the primary constructor.
        if (mask0 == 0xfffff7ff.toInt()) {
            return Attachment(
                uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
                createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt",
                    reader),
                contentType = contentType ?: throw Util.missingProperty(
                    "contentType", "contentType", reader),
                numComments = numComments,
                numLikes = numLikes ?: throw Util.missingProperty("numLikes", "numLikes", reader),
                content = content,
                description = description,
                title = title,
                actorId = actorId ?: throw Util.missingProperty("actorId", "actorID", reader),
                parentId = parentId ?: throw Util.missingProperty("parentId", "parentID", reader),
                parentType = parentType ?: throw Util.missingProperty("parentType", "parentType",
                    reader),
                file = file as File
            )
        } else {
            // Here file was absent, so the synthetic constructor takes the 12 properties, then the
            // mask, then a marker argument.
            val localConstructorRef = this.constructorRef
            val constructorRef: Constructor<Attachment> = if (localConstructorRef ==
                null) {
                val paramTypes: Array<Class<*>?> = arrayOf(String::class.java,
                    String::class.java, String::class.java,
                    Int::class.javaObjectType, Int::class.javaPrimitiveType,
                    String::class.java, String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    ContentType::class.java, File::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                // The parameter list must match the generated constructor exactly, or
                // getDeclaredConstructor throws.
                Attachment::class.java.getDeclaredConstructor(*paramTypes).apply {
                    this@AttachmentJsonAdapter.constructorRef = this
                }
            } else {
                localConstructorRef
            }
            // file is passed as null; its set mask bit makes the constructor build the default
            // from content instead.
            return constructorRef.newInstance(
                uid ?: throw Util.missingProperty("uid", "uid", reader),
                createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
                contentType ?: throw Util.missingProperty("contentType", "contentType", reader),
                numComments,
                numLikes ?: throw Util.missingProperty("numLikes", "numLikes", reader),
                content,
                description,
                title,
                actorId ?: throw Util.missingProperty("actorId", "actorID", reader),
                parentId ?: throw Util.missingProperty("parentId", "parentID", reader),
                parentType ?: throw Util.missingProperty("parentType", "parentType", reader),
                file,
                mask0,
                null
            )
        }
    }

    /**
     * A null Attachment is rejected; callers that need nulls wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Attachment?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Null-valued optional fields are emitted or dropped as the writer's serializeNulls
        // setting decides.
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("createdAt")
        stringAdapter.toJson(writer, value.createdAt)
        writer.name("contentType")
        stringAdapter.toJson(writer, value.contentType)
        writer.name("numComments")
        nullableIntAdapter.toJson(writer, value.numComments)
        writer.name("numLikes")
        intAdapter.toJson(writer, value.numLikes)
        writer.name("content")
        nullableStringAdapter.toJson(writer, value.content)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)
        // These names match the options table, so output from toJson reads back into the same
        // fields.
        writer.name("actorID")
        stringAdapter.toJson(writer, value.actorId)
        writer.name("parentID")
        stringAdapter.toJson(writer, value.parentId)
        writer.name("parentType")
        contentTypeAdapter.toJson(writer, value.parentType)
        writer.name("file")
        // file is always written, so reading this output back takes the primary-constructor path.
        fileAdapter.toJson(writer, value.file)
        writer.endObject()
    }
}
