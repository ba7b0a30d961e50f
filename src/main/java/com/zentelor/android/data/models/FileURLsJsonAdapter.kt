/*
 * Converts FileURLs objects to and from JSON objects whose nine keys match the property names,
 * with every value a nullable string handled by one shared child adapter. Reading never fails on a
 * missing key or a JSON null; each leaves that property null, and unknown keys are skipped.
 * Writing always emits all nine keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

@Suppress("unused")
public class FileURLsJsonAdapter(moshi: Moshi) : JsonAdapter<FileURLs>() {
    /**
     * Positions in this list map to the when branches in fromJson; matching is exact, so a key
     * such as downloadUrl falls to -1 and leaves downloadURL null.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("downloadURL", "image24",
            "image64", "image168", "image512", "image2048", "video730", "videoGIF",
            "videoThumbnail168")

    /**
     * One String adapter serves all nine properties, since none is checked for null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "downloadURL")

    @Suppress("UNUSED_EXPRESSION")
    public override fun toString(): String = buildString(30) {
        append("GeneratedJsonAdapter(").append("FileURLs").append(')')
    }

    public override fun fromJson(reader: JsonReader): FileURLs {
        reader.beginObject()
        var downloadURL: String? = null
        var image24: String? = null
        var image64: String? = null
        var image168: String? = null
        var image512: String? = null
        var image2048: String? = null
        var video730: String? = null
        var videoGIF: String? = null
        var videoThumbnail168: String? = null
        // If a key repeats, the later value overwrites the earlier one.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> downloadURL = nullableStringAdapter.fromJson(reader)
                1 -> image24 = nullableStringAdapter.fromJson(reader)
                2 -> image64 = nullableStringAdapter.fromJson(reader)
                3 -> image168 = nullableStringAdapter.fromJson(reader)
                4 -> image512 = nullableStringAdapter.fromJson(reader)
                5 -> image2048 = nullableStringAdapter.fromJson(reader)
                6 -> video730 = nullableStringAdapter.fromJson(reader)
                7 -> videoGIF = nullableStringAdapter.fromJson(reader)
                8 -> videoThumbnail168 = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unmatched names and their values, including nested objects or arrays, are
                    // consumed so the loop can continue at the next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // No presence checks are needed because every constructor parameter accepts null, so an
        // empty JSON object yields a FileURLs with all nine fields null.
        return FileURLs(
                downloadURL = downloadURL,
                image24 = image24,
                image64 = image64,
                image168 = image168,
                image512 = image512,
                image2048 = image2048,
                video730 = video730,
                videoGIF = videoGIF,
                videoThumbnail168 = videoThumbnail168
        )
    }

    /**
     * Emits keys in the order of options, so a written object reads back through fromJson to an
     * equal FileURLs.
     */
    public override fun toJson(writer: JsonWriter, value_: FileURLs?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("downloadURL")
        nullableStringAdapter.toJson(writer, value_.downloadURL)
        writer.name("image24")
        nullableStringAdapter.toJson(writer, value_.image24)
        writer.name("image64")
        nullableStringAdapter.toJson(writer, value_.image64)
        writer.name("image168")
        nullableStringAdapter.toJson(writer, value_.image168)
        writer.name("image512")
        nullableStringAdapter.toJson(writer, value_.image512)
        writer.name("image2048")
        nullableStringAdapter.toJson(writer, value_.image2048)
        writer.name("video730")
        nullableStringAdapter.toJson(writer, value_.video730)
        writer.name("videoGIF")
        nullableStringAdapter.toJson(writer, value_.videoGIF)
        writer.name("videoThumbnail168")
        nullableStringAdapter.toJson(writer, value_.videoThumbnail168)
        writer.endObject()
    }
}
