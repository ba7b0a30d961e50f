/*
 * Converts ContentRevisionDiffPatch to and from JSON with the keys uid and document. fromJson
 * records in bit 0 of a mask whether uid was read. With uid present it calls the primary
 * constructor; without it, a cached reflective constructor receives the mask so uid takes its
 * declared default. rawDocument is nullable and has no mask bit, so an absent document stays null.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ContentRevisionDiffPatchJsonAdapter(moshi: Moshi) : JsonAdapter<ContentRevisionDiffPatch>() {
    private val options: JsonReader.Options = JsonReader.Options.of("uid", "document")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "uid")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "rawDocument")

    @Volatile
    private var constructorRef: Constructor<ContentRevisionDiffPatch>? = null

    /**
     * 46 is the result's length: 21 for the prefix, 24 for the class name and 1 for the
     * parenthesis.
     */
    override fun toString(): String = buildString(46) {
        append("GeneratedJsonAdapter(").append("ContentRevisionDiffPatch").append(')')
    }

    override fun fromJson(reader: JsonReader): ContentRevisionDiffPatch {
        var uid: String? = null
        var rawDocument: String? = null
        // A cleared bit marks a defaulted parameter that was read from the JSON
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    uid = stringAdapter.fromJson(reader)
                    if (uid == null) {
                        throw Util.unexpectedNull("uid", "uid", reader)
                    }
                    // Clearing bit 0 turns -1 into -2, the value tested after the loop.
                    mask0 = mask0 and 0xfffffffe.toInt()
                }
                1 -> rawDocument = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The cast of uid holds, since -2 is only reached after uid passed its null check.
        if (mask0 == -2) {
            return ContentRevisionDiffPatch(
                    uid as String,
                    rawDocument
            )
        } else {
            // Reached when no uid key appeared. uid is then null with bit 0 still set, so the
            // mask-taking constructor supplies the default uid; the constructor is looked up once
            // and cached.
            val localConstructor: Constructor<ContentRevisionDiffPatch> = constructorRef ?:
            ContentRevisionDiffPatch::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                constructorRef = it
            }
            return localConstructor.newInstance(
                    uid,
                    rawDocument,
                    mask0,
                    null
            )
        }
    }

    override fun toJson(writer: JsonWriter, value: ContentRevisionDiffPatch?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        stringAdapter.toJson(writer, value.uid)
        writer.name("document")
        nullableStringAdapter.toJson(writer, value.rawDocument)
        writer.endObject()
    }
}
