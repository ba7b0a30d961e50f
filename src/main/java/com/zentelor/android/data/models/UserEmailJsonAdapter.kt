/*
 * Converts UserEmail to and from a JSON object, reading and writing fields by name through
 * delegate String and Boolean adapters and requiring both fields to be present and non-null.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class UserEmailJsonAdapter(moshi: Moshi) : JsonAdapter<UserEmail>() {
    /**
     * The index order here matches the cases in fromJson: 0 is email and 1 is isVerified.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("email", "isVerified")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(
        String::class.java,
        emptySet(), "email"
    )

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(
        Boolean::class.java,
        emptySet(), "isVerified"
    )

    override fun toString(): String {
        return buildString(31) {
            append("GeneratedJsonAdapter(").append("UserEmail").append(')')
        }
    }

    override fun fromJson(reader: JsonReader): UserEmail {
        var email: String? = null
        var isVerified: Boolean? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys give -1 and are skipped together with their values, so extra fields are
            // ignored.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    email = stringAdapter.fromJson(reader)
                    // An explicit JSON null fails here, while an absent key is only caught after
                    // the loop.
                    if (email == null) {
                        throw Util.unexpectedNull("email", "email", reader)
                    }
                }
                1 -> {
                    isVerified = booleanAdapter.fromJson(reader)
                    if (isVerified == null) {
                        throw Util.unexpectedNull("isVerified", "isVerified", reader)
                    }
                }
            }
        }
        reader.endObject()
        // A field missing from the object raises a missing-property error; a duplicate key keeps
        // its last value.
        return UserEmail(
            email = email ?: throw Util.missingProperty("email", "email", reader),
            isVerified = isVerified ?: throw Util.missingProperty("isVerified", "isVerified", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: UserEmail?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("isVerified")
        booleanAdapter.toJson(writer, value_.isVerified)
        writer.endObject()
    }
}
