/*
 * Reads and writes Org as a JSON object with six keys: one required string, three optional
 * strings, an optional user and an optional invitation list. Each value goes through an adapter
 * obtained from Moshi once at construction. Reading loops over keys against a fixed option table
 * and builds the Org only after the object ends; writing always emits the six keys in table order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class OrgJsonAdapter(moshi: Moshi) : JsonAdapter<Org>() {
    /**
     * Positions 0 to 5 here must match the when branches in fromJson, so the strings and branches
     * have to be changed together.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("uid", "name", "domain", "logoURL", "invitingUser", "invitations")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "uid")

    /**
     * One nullable string adapter is shared by name, domain and logoURL.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "name")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
        "invitingUser")

    /**
     * Types.newParameterizedType builds List<Invitation> as a runtime Type, because
     * List::class.java alone carries no element type and the elements would not decode as
     * Invitation.
     */
    private val nullableListOfInvitationAdapter: JsonAdapter<List<Invitation>?> =
        moshi.adapter(Types.newParameterizedType(List::class.java, Invitation::class.java), emptySet(),
            "invitations")

    override fun toString(): String = buildString(25) {
            append("GeneratedJsonAdapter(").append("Org").append(')') }

    override fun fromJson(reader: JsonReader): Org {
        var uid: String? = null
        var name: String? = null
        var domain: String? = null
        var logoURL: String? = null
        var invitingUser: User? = null
        var invitations: List<Invitation>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // uid present but set to JSON null throws here, naming the field and the reader
                // path.
                0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
                    reader)
                1 -> name = nullableStringAdapter.fromJson(reader)
                2 -> domain = nullableStringAdapter.fromJson(reader)
                3 -> logoURL = nullableStringAdapter.fromJson(reader)
                4 -> invitingUser = nullableUserAdapter.fromJson(reader)
                5 -> invitations = nullableListOfInvitationAdapter.fromJson(reader)
                -1 -> {
                    // Unknown keys are skipped name and value together, so extra server fields do
                    // not break parsing.
                    reader.skipName()
                    reader.skipValue() }
            }
        }
        reader.endObject()
        // A missing uid throws at construction: {"name":"x"} fails, while {"uid":"a"} succeeds
        // with the other five fields null.
        return Org(
            uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
            name = name,
            domain = domain,
            logoURL = logoURL,
            invitingUser = invitingUser,
            invitations = invitations
        )
    }

    /**
     * A null Org throws rather than writing JSON null; wrap with nullSafe for nullable values.
     */
    override fun toJson(writer: JsonWriter, value: Org?) {
        if (value == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("uid")
        // uid is non-null, so the non-null string adapter is used here rather than the nullable
        // one.
        stringAdapter.toJson(writer, value.uid)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.name)
        writer.name("domain")
        nullableStringAdapter.toJson(writer, value.domain)
        writer.name("logoURL")
        nullableStringAdapter.toJson(writer, value.logoURL)
        writer.name("invitingUser")
        nullableUserAdapter.toJson(writer, value.invitingUser)
        writer.name("invitations")
        nullableListOfInvitationAdapter.toJson(writer, value.invitations)
        writer.endObject()
    }
}
