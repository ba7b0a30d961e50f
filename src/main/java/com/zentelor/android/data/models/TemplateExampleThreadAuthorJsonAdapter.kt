/*
 * Reads and writes TemplateExampleThreadAuthor as JSON with Moshi. Both fields are required. A
 * JSON null value fails right away with unexpectedNull, and a key absent from the object fails
 * after the object ends with missingProperty. Each error names the Kotlin property and its JSON
 * key, for example imageURL and imageSrc. A single String adapter serves both fields.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TemplateExampleThreadAuthorJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TemplateExampleThreadAuthor>() {
    /**
     * Index 0 maps to name and index 1 to imageSrc, which feeds imageURL; the when branches in
     * fromJson rely on this order.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "name",
            "imageSrc",
        )

    /**
     * The "name" argument only labels this adapter, and the same instance is also used for
     * imageSrc.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "name",
        )

    /**
     * The capacity of 49 is 21 for "GeneratedJsonAdapter(", plus 27 for
     * "TemplateExampleThreadAuthor", plus 1 for ")".
     */
    override fun toString(): String =
        buildString(49) {
            append("GeneratedJsonAdapter(")
            append("TemplateExampleThreadAuthor")
            append(')')
        }

    override fun fromJson(reader: JsonReader): TemplateExampleThreadAuthor {
        // Both fields start as null, so a null left after the loop means the key was never seen;
        // if a key repeats, the last value wins.
        var name: String? = null
        var imageURL: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 ->
                    name =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "name",
                                "name",
                                reader,
                            )
                // The error reports imageURL as the property and imageSrc as the JSON name.
                1 ->
                    imageURL =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "imageURL",
                                "imageSrc",
                                reader,
                            )
            }
        }
        reader.endObject()
        // Any required key that never appeared causes a missingProperty error here, after the
        // whole object has been consumed.
        return TemplateExampleThreadAuthor(
            name = name ?: throw Util.missingProperty("name", "name", reader),
            imageURL = imageURL ?: throw Util.missingProperty("imageURL", "imageSrc", reader),
        )
    }

    /**
     * Writes imageURL under the "imageSrc" key so that fromJson can read it back.
     */
    override fun toJson(
        writer: JsonWriter,
        author: TemplateExampleThreadAuthor?,
    ) {
        if (author == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("name")
        stringAdapter.toJson(writer, author.name)
        writer.name("imageSrc")
        stringAdapter.toJson(writer, author.imageURL)
        writer.endObject()
    }
}
