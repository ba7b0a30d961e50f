/*
 * Converts File objects to and from JSON objects with eight keys, reading each value through a
 * per-field child adapter obtained from the Moshi instance at construction. Reading walks the
 * object key by key, matches names against a fixed option table and stores values in locals, then
 * checks that required values were present before building the File. Only mediaType may be absent:
 * a bitmask records whether it was read and decides between the ordinary constructor and a
 * defaults constructor that is found by reflection once and then cached. Writing emits all eight
 * keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.lang.reflect.Constructor
import com.squareup.moshi.internal.Util

public class FileJsonAdapter(moshi: Moshi) : JsonAdapter<File>() {
    /**
     * The indexes 0 to 7 here are what selectName returns and what the when branches in fromJson
     * match on, so reordering this list means renumbering those branches; the JSON key is mimetype
     * while the property is mimeType.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "creatorID", "type",
            "downloadFilename", "mimetype", "extension", "urls", "mediaType")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "uid")

    private val fileTypeAdapter: JsonAdapter<FileType> = moshi.adapter(FileType::class.java,
            emptySet(), "type")

    /**
     * Used only for downloadFilename, the one property read without a null check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "downloadFilename")

    private val mimeTypeAdapter: JsonAdapter<MimeType> = moshi.adapter(MimeType::class.java,
            emptySet(), "mimeType")

    private val fileURLsAdapter: JsonAdapter<FileURLs> = moshi.adapter(FileURLs::class.java,
            emptySet(), "urls")

    private val mediaTypeAdapter: JsonAdapter<MediaType> = moshi.adapter(MediaType::class.java,
            emptySet(), "mediaType")

    /**
     * Caches the defaults constructor after the first lookup; volatile makes a stored value
     * visible to other threads, and a race only repeats the same reflective lookup.
     */
    @Volatile
    private var constructorRef: Constructor<File>? = null

    @Suppress("UNUSED_EXPRESSION")
    public override fun toString(): String = buildString(26) {
        append("GeneratedJsonAdapter(").append("File").append(')')
    }

    /**
     * Never returns null: it either returns a File or throws, including when a required key is
     * missing or holds JSON null.
     */
    public override fun fromJson(reader: JsonReader): File? {
        reader.beginObject()
        // Bit 7 is cleared once mediaType has been read; otherwise the constructor default is used
        var mask0 = -1
        var uid: String? = null
        var creatorID: String? = null
        var type: FileType? = null
        var downloadFilename: String? = null
        var mimeType: MimeType? = null
        var extension: String? = null
        var urls: FileURLs? = null
        var mediaType: MediaType? = null
        // A repeated key overwrites the earlier value, so the last occurrence wins.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> uid =stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("uid",
                                "uid", reader)
                1 -> creatorID =
                        stringAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("creatorID", "creatorID",
                                        reader)
                2 -> type =
                        fileTypeAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("type", "type",
                                        reader)
                // An explicit null and a missing key both leave downloadFilename null, and neither
                // raises an error.
                3 -> downloadFilename =
                        nullableStringAdapter.fromJson(reader)
                4 -> mimeType =
                        mimeTypeAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("mimeType", "mimetype",
                                        reader)
                5 -> extension =
                        stringAdapter.fromJson(reader)
                                ?: throw Util.unexpectedNull("extension", "extension",
                                        reader)
                6 -> urls = fileURLsAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("urls", "urls", reader)
                7 -> {
                    mediaType = mediaTypeAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("mediaType", "mediaType", reader)
                    mask0 = mask0 and (1 shl 7).inv()
                }
                -1 -> {
                    // selectName returns -1 for names outside options; the name and its whole
                    // value are skipped so unknown keys never fail parsing.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // (1 shl 7).inv() is -129, all bits set except bit 7; mask0 equals it only after mediaType
        // was read, so the direct constructor gets every value, while a missing mediaType leaves
        // mask0 at -1 and takes the reflective path.
        if (mask0 == (1 shl 7).inv()) {
            return File(
                    uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
                    creatorID = creatorID ?: throw Util.missingProperty("creatorID", "creatorID",
                            reader),
                    type = type ?: throw Util.missingProperty("type", "type", reader),
                    downloadFilename = downloadFilename,
                    mimeType = mimeType ?: throw Util.missingProperty("mimeType", "mimetype", reader),
                    extension = extension ?: throw Util.missingProperty("extension", "extension",
                            reader),
                    urls = urls ?: throw Util.missingProperty("urls", "urls", reader),
                    mediaType = mediaType as MediaType
            )
        } else {
            // The extra Int and DEFAULT_CONSTRUCTOR_MARKER parameters select the Kotlin synthetic
            // constructor that takes a bitmask of parameters to default.
            val localConstructor: Constructor<File> = this.constructorRef
                    ?: File::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                            FileType::class.java, String::class.java, MimeType::class.java, String::class.java,
                            FileURLs::class.java, MediaType::class.java, Int::class.javaPrimitiveType,
                            Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // mediaType goes in as null with mask0 still -1; the arguments are evaluated first, so
            // a missing uid or other required field still throws before any instance is created.
            return localConstructor.newInstance(
                    uid ?: throw Util.missingProperty("uid", "uid", reader),
                    creatorID ?: throw Util.missingProperty("creatorID", "creatorID", reader),
                    type ?: throw Util.missingProperty("type", "type", reader),
                    downloadFilename,
                    mimeType ?: throw Util.missingProperty("mimeType", "mimetype", reader),
                    extension ?: throw Util.missingProperty("extension", "extension", reader),
                    urls ?: throw Util.missingProperty("urls", "urls", reader),
                    mediaType,
                    mask0,
                    null
            )
        }
    }

    /**
     * Writes the keys in the same order as options and uses mimetype as the key for mimeType, so
     * the output reads back through fromJson.
     */
    public override fun toJson(writer: JsonWriter, value_: File?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("creatorID")
        stringAdapter.toJson(writer, value_.creatorID)
        writer.name("type")
        fileTypeAdapter.toJson(writer, value_.type)
        writer.name("downloadFilename")
        nullableStringAdapter.toJson(writer, value_.downloadFilename)
        writer.name("mimetype")
        mimeTypeAdapter.toJson(writer, value_.mimeType)
        writer.name("extension")
        stringAdapter.toJson(writer, value_.extension)
        writer.name("urls")
        fileURLsAdapter.toJson(writer, value_.urls)
        writer.name("mediaType")
        mediaTypeAdapter.toJson(writer, value_.mediaType)
        writer.endObject()
    }
}
