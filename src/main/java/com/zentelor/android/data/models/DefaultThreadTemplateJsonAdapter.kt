/*
 * Converts DefaultThreadTemplate to and from a JSON object, mapping the wire key slug onto uid and
 * each other key to the property of the same name. Each field type gets its own Moshi adapter,
 * fetched once at construction. fromJson gathers values into nullable locals while looping over
 * keys, then builds the object, so missing required fields are detected only after the whole
 * object is read. toJson writes all six keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class DefaultThreadTemplateJsonAdapter(moshi: Moshi) :
    JsonAdapter<DefaultThreadTemplate>() {
    /**
     * The when branches in fromJson rely on this order, so reordering names requires renumbering
     * those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("slug", "title", "description", "priority", "exampleThread", "illustration")
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "uid")
    /**
     * javaObjectType asks for the boxed Integer adapter, so a JSON null decodes as null instead of
     * failing.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType, emptySet(), "priority")
    private val templateExampleThreadAdapter: JsonAdapter<TemplateExampleThread> = moshi.adapter(TemplateExampleThread::class.java, emptySet(), "exampleThread")
    private val nullableThreadTemplateIllustrationAdapter: JsonAdapter<ThreadTemplateIllustration?> =
        moshi.adapter(ThreadTemplateIllustration::class.java, emptySet(), "illustration")

    override fun toString(): String {
        return ("GeneratedJsonAdapter("
                + "DefaultThreadTemplate"
                + ')')
    }

    override fun fromJson(reader: JsonReader): DefaultThreadTemplate {
        var uid: String? = null
        var title: String? = null
        var description: String? = null
        var priority: Int? = null
        var exampleThread: TemplateExampleThread? = null
        var illustration: ThreadTemplateIllustration? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Required fields throw at once on an explicit JSON null, naming both the property
                // and the wire key, e.g. uid and slug.
                0 -> uid = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("uid", "slug", reader)
                1 -> title = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("title", "title", reader)
                2 -> description = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("description", "description", reader)
                // Nullable fields accept null; a later duplicate key overwrites an earlier value.
                3 -> priority = nullableIntAdapter.fromJson(reader)
                4 -> exampleThread = templateExampleThreadAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("exampleThread", "exampleThread", reader)
                5 -> illustration = nullableThreadTemplateIllustrationAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys are skipped, so extra fields in the JSON do not fail parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent required keys throw missingProperty, checked in uid, title, description,
        // exampleThread order; an absent priority or illustration stays null.
        return DefaultThreadTemplate(
            uid = uid ?: throw Util.missingProperty("uid", "slug", reader),
            title = title ?: throw Util.missingProperty("title", "title", reader),
            description = description ?: throw Util.missingProperty("description", "description", reader),
            priority = priority,
            exampleThread = exampleThread ?: throw Util.missingProperty("exampleThread", "exampleThread", reader),
            illustration = illustration
        )
    }

    override fun toJson(writer: JsonWriter, value_: DefaultThreadTemplate?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("slug")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("description")
        stringAdapter.toJson(writer, value_.description)
        // A null optional field goes out as a JSON null, which Moshi's writer drops, name
        // included, unless serializeNulls is enabled.
        writer.name("priority")
        nullableIntAdapter.toJson(writer, value_.priority)
        writer.name("exampleThread")
        templateExampleThreadAdapter.toJson(writer, value_.exampleThread)
        writer.name("illustration")
        nullableThreadTemplateIllustrationAdapter.toJson(writer, value_.illustration)
        writer.endObject()
    }
}
