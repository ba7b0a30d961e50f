/*
 * Reads and writes Account as a JSON object. fromJson collects each known key into a nullable
 * local and skips unknown keys. The four required strings go through stringAdapter, the two tokens
 * through nullableStringAdapter and the nested token object through accessTokenAdapter. After
 * endObject it enforces the required keys and builds the Account, and toJson writes all seven keys
 * in the order of options.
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
class AccountJsonAdapter(moshi: Moshi) : JsonAdapter<Account>() {

    /**
     * Index order matters: selectName maps firstName to 0 through accessTokenInfo to 6, matching
     * the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
            "firstName", "lastName", "email", "uid", "authToken", "refreshToken",
            "accessTokenInfo")

    private val stringAdapter: JsonAdapter<String> =
            moshi.adapter(String::class.java, emptySet(), "firstName")

    /**
     * This adapter handles the same String type as stringAdapter, but its result is kept even when
     * null instead of being rejected.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
            moshi.adapter(String::class.java, emptySet(), "authToken")

    /**
     * The nested object goes through whichever adapter Moshi provides for AccessTokenInfo, so that
     * type's own rules apply inside it.
     */
    private val accessTokenAdapter: JsonAdapter<AccessTokenInfo?> =
            moshi.adapter(AccessTokenInfo::class.java, emptySet(), "accessTokenInfo")

    override fun fromJson(reader: JsonReader): Account {
        var firstName: String? = null
        var lastName: String? = null
        var email: String? = null
        var uid: String? = null
        var authToken: String? = null
        var refreshToken: String? = null
        var accessTokenInfo: AccessTokenInfo? = null

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> firstName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("firstName", "firstName", reader)
                1 -> lastName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("lastName", "lastName", reader)
                2 -> email = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("email", "email", reader)
                3 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
                // Optional fields take the adapter result as it is, and an absent key simply
                // leaves the local at null.
                4 -> authToken = nullableStringAdapter.fromJson(reader)
                5 -> refreshToken = nullableStringAdapter.fromJson(reader)
                6 -> accessTokenInfo = accessTokenAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Only the first four keys are enforced here: {"firstName":"A","lastName":"B","email":"c"}
        // fails for the missing uid, while missing tokens still build an Account.
        return Account(
            firstName = firstName ?: throw Util.missingProperty("firstName", "firstName", reader),
            lastName = lastName ?: throw Util.missingProperty("lastName", "lastName", reader),
            email = email ?: throw Util.missingProperty("email", "email", reader),
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
            authToken = authToken,
            refreshToken = refreshToken,
            accessTokenInfo = accessTokenInfo
        )
    }

    /**
     * A null Account throws rather than being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value_: Account?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("firstName")
        stringAdapter.toJson(writer, value_.firstName)
        writer.name("lastName")
        stringAdapter.toJson(writer, value_.lastName)
        writer.name("email")
        stringAdapter.toJson(writer, value_.email)
        writer.name("uid")
        stringAdapter.toJson(writer, value_.uid)
        writer.name("authToken")
        // Nullable fields are passed to their adapters even when null, so this method itself never
        // skips a key.
        nullableStringAdapter.toJson(writer, value_.authToken)
        writer.name("refreshToken")
        nullableStringAdapter.toJson(writer, value_.refreshToken)
        writer.name("accessTokenInfo")
        accessTokenAdapter.toJson(writer, value_.accessTokenInfo)
        writer.endObject()
    }

    /**
     * 29 is 21 characters of prefix, 7 of class name and the closing parenthesis.
     */
    override fun toString(): String = buildString(29) {
            append("GeneratedJsonAdapter(").append("Account").append(')')
        }
}
