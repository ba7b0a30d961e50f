/*
 * Converts EmojiCategory to and from a JSON object whose three keys, title, icon_src and
 * icon_name, are all required strings. One String adapter serves every field. fromJson accepts the
 * keys in any order and skips unknown ones, and checks that all three are present only after the
 * whole object is read. toJson writes the keys in declaration order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress("unused")
class EmojiCategoryJsonAdapter(moshi: Moshi) : JsonAdapter<EmojiCategory>() {
    /**
     * The index order of these names drives the when branches in fromJson: 0 is title, 1 is
     * icon_src, 2 is icon_name.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("title", "icon_src", "icon_name")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java, emptySet(), "title")

    override fun toString(): String = buildString(35) { append("GeneratedJsonAdapter(").append("EmojiCategory").append(')') }

    override fun fromJson(reader: JsonReader): EmojiCategory {
        var title: String? = null
        var iconSrc: String? = null
        var iconName: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title", "title", reader)
                }
                1 -> {
                    // A null value throws at once with the JSON key name. The same check guards
                    // each of the three fields.
                    iconSrc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon_src", "icon_src", reader)
                }
                2 -> {
                    iconName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("icon_name", "icon_name", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Missing keys are checked in field order, so an object missing both title and icon_src
        // fails on title.
        return EmojiCategory(
                title = title ?: throw Util.missingProperty("title", "title", reader),
                icon_src = iconSrc ?: throw Util.missingProperty("icon_src", "icon_src", reader),
                icon_name = iconName ?: throw Util.missingProperty("icon_name", "icon_name", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value: EmojiCategory?) {
        // Null input is rejected here. Callers that need null output must wrap this adapter with
        // nullSafe.
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value.title)
        writer.name("icon_src")
        stringAdapter.toJson(writer, value.icon_src)
        writer.name("icon_name")
        stringAdapter.toJson(writer, value.icon_name)
        writer.endObject()
    }
}
