/*
 * Reads and writes TemplateExampleThread as JSON with Moshi. fromJson loops over the object's keys
 * and sends the title and document to a shared String adapter and the author to an adapter
 * obtained from Moshi for TemplateExampleThreadAuthor. Every field is required: an explicit null
 * fails at once, and an absent key fails only after the object ends. toJson writes the three
 * fields in the same order they are read. A nested author object is parsed and written by the
 * author adapter, so any rule for author fields is kept in that adapter.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class TemplateExampleThreadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<TemplateExampleThread>() {
    /**
     * selectName returns the position in this list: 0 for title, 1 for author and 2 for document,
     * matching the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of(
            "title",
            "author",
            "document",
        )

    /**
     * Labelled with "title" but also used for document, because both are plain strings.
     */
    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(
            String::class.java,
            emptySet(),
            "title",
        )

    /**
     * Moshi supplies this adapter when the adapter is built, so author parsing follows whatever
     * adapter Moshi resolves for that class.
     */
    private val templateExampleThreadAuthorAdapter: JsonAdapter<TemplateExampleThreadAuthor> =
        moshi.adapter(
            TemplateExampleThreadAuthor::class.java,
            emptySet(),
            "author",
        )

    /**
     * The capacity of 43 is 21 for "GeneratedJsonAdapter(", plus 21 for "TemplateExampleThread",
     * plus 1 for ")".
     */
    override fun toString(): String =
        buildString(43) {
            append("GeneratedJsonAdapter(")
            append("TemplateExampleThread")
            append(')')
        }

    override fun fromJson(reader: JsonReader): TemplateExampleThread {
        // The null starting values mark keys not yet seen, and a repeated key overwrites the
        // earlier value.
        var title: String? = null
        var author: TemplateExampleThreadAuthor? = null
        var document: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 ->
                    title =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "title",
                                "title",
                                reader,
                            )
                // The whole nested object is read here; errors inside it, such as a missing name,
                // come from the author adapter.
                1 ->
                    author =
                        templateExampleThreadAuthorAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "author",
                                "author",
                                reader,
                            )
                2 ->
                    document =
                        stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull(
                                "document",
                                "document",
                                reader,
                            )
            }
        }
        reader.endObject()
        // Throws missingProperty for the first required field, in declaration order, whose key
        // never appeared.
        return TemplateExampleThread(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            author = author ?: throw Util.missingProperty("author", "author", reader),
            document = document ?: throw Util.missingProperty("document", "document", reader),
        )
    }

    override fun toJson(
        writer: JsonWriter,
        thread: TemplateExampleThread?,
    ) {
        // Only a null thread is rejected here; its fields are non-null by type.
        if (thread == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, thread.title)
        writer.name("author")
        // The author is delegated to its adapter, which writes its image URL under "imageSrc".
        templateExampleThreadAuthorAdapter.toJson(writer, thread.author)
        writer.name("document")
        stringAdapter.toJson(writer, thread.document)
        writer.endObject()
    }
}
