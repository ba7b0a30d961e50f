/*
 * Reads and writes InvitationDetails.OrgInvitation, whose two keys are both required and must not
 * be null. Each key is decoded by a delegate adapter from the given Moshi instance. fromJson fails
 * as soon as a key holds null, and fails again after the object closes if either key never
 * appeared.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InvitationDetails_OrgInvitationJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InvitationDetails.OrgInvitation>() {

    /**
     * Index 0 is invitingUser and index 1 is orgToJoin, matching the when branches in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("invitingUser",
            "orgToJoin")

    private val userAdapter: JsonAdapter<User> = moshi.adapter(User::class.java, emptySet(),
            "invitingUser")

    private val orgAdapter: JsonAdapter<Org> = moshi.adapter(Org::class.java, emptySet(),
            "orgToJoin")

    /**
     * Capacity 53 equals the result length: 21 for the prefix, 31 for the nested class name and 1
     * for the closing parenthesis.
     */
    override fun toString(): String = buildString(53) {
            append("GeneratedJsonAdapter(").append("InvitationDetails.OrgInvitation").append(')')
        }

    override fun fromJson(reader: JsonReader): InvitationDetails.OrgInvitation {
        reader.beginObject()
        var invitingUser: User? = null
        var orgToJoin: Org? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here with unexpectedNull, which is reported
                    // separately from a missing key.
                    invitingUser = userAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                            "invitingUser", "invitingUser", reader)
                }
                1 -> {
                    orgToJoin = orgAdapter.fromJson(reader) ?: throw Util.unexpectedNull("orgToJoin",
                            "orgToJoin", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Extra keys are tolerated and do not fail parsing.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null and fails with missingProperty; a
        // repeated key keeps only its last value.
        return InvitationDetails.OrgInvitation(
            invitingUser = invitingUser ?: throw Util.missingProperty("invitingUser",
                    "invitingUser", reader),
            orgToJoin = orgToJoin ?: throw Util.missingProperty("orgToJoin", "orgToJoin", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: InvitationDetails.OrgInvitation?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("invitingUser")
        userAdapter.toJson(writer, value_.invitingUser)
        writer.name("orgToJoin")
        orgAdapter.toJson(writer, value_.orgToJoin)
        writer.endObject()
    }
}
