/*
 * Reads and writes AccessTokenInfo as a JSON object with three required keys. fromJson walks the
 * object once, matches each name to an index in options, and hands the value to the shared String
 * or Int adapter. It builds the data class only after endObject, and toJson emits the three keys
 * in a fixed order.
 */
package com.zentelor.android.accounts

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

/**
 * Generated JSON adapter to de(serialize) JSON.
 */
class AccessTokenInfoJsonAdapter(moshi: Moshi) : JsonAdapter<AccessTokenInfo>() {

    /**
     * selectName returns a position in this list, so its order must match the 0, 1 and 2 branches
     * in fromJson.
     */
    private val options: JsonReader.Options =
            JsonReader.Options.of("accessToken", "expiresIn", "expiresAt")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "accessToken")

    private val intAdapter: JsonAdapter<Int> =
            moshi.adapter(Int::class.java, emptySet(), "expiresIn")

    override fun fromJson(reader: JsonReader): AccessTokenInfo {
        reader.beginObject()
        var accessToken: String? = null
        var expiresIn: Int? = null
        var expiresAt: String? = null
        while (reader.hasNext()) {
            // A JSON null for a known key throws at once, while an unknown key yields -1 and is
            // skipped together with its value.
            when (reader.selectName(options)) {
                0 -> accessToken = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("accessToken", "accessToken", reader)
                1 -> expiresIn = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresIn", "expiresIn", reader)
                2 -> expiresAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("expiresAt", "expiresAt", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local at null, so an object with only accessToken
        // and expiresIn fails on expiresAt.
        return AccessTokenInfo(
            accessToken = accessToken ?: throw Util.missingProperty("accessToken", "accessToken", reader),
            expiresIn = expiresIn ?: throw Util.missingProperty("expiresIn", "expiresIn", reader),
            expiresAt = expiresAt ?: throw Util.missingProperty("expiresAt", "expiresAt", reader)
        )
    }

    /**
     * Null values are refused rather than written, and the message points to nullSafe() as the way
     * to allow them.
     */
    override fun toJson(writer: JsonWriter, value_: AccessTokenInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("accessToken")
        stringAdapter.toJson(writer, value_.accessToken)
        writer.name("expiresIn")
        intAdapter.toJson(writer, value_.expiresIn)
        writer.name("expiresAt")
        stringAdapter.toJson(writer, value_.expiresAt)
        writer.endObject()
    }

    /**
     * 37 is the exact length: 21 characters of prefix, 15 of class name and 1 closing parenthesis.
     */
    override fun toString(): String = buildString(37) {
            append("GeneratedJsonAdapter(").append("AccessTokenInfo").append(')')
        }
}
