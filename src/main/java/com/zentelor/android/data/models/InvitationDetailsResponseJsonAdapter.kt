/*
 * Reads and writes InvitationDetailsResponse as a JSON object with four optional keys. The
 * constructor gets one delegate adapter per property from the given Moshi instance, and fromJson
 * and toJson route each key through its delegate. Parsing gathers values into locals and builds
 * the result after the object closes.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class InvitationDetailsResponseJsonAdapter(
    moshi: Moshi
) : JsonAdapter<InvitationDetailsResponse>() {

    /**
     * The key order here sets the indexes that selectName returns, so the when branches in
     * fromJson must stay in step with it: spaceInvitation is 0 and invitationsToShowcase is 3.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("spaceInvitation", "orgInvitation",
            "inviter", "invitationsToShowcase")

    private val nullableSpaceInvitationAdapter: JsonAdapter<InvitationDetails.SpaceInvitation?> = moshi.adapter(InvitationDetails.SpaceInvitation::class.java, emptySet(), "spaceInvitation")

    private val nullableOrgInvitationAdapter: JsonAdapter<InvitationDetails.OrgInvitation?> = moshi.adapter(InvitationDetails.OrgInvitation::class.java, emptySet(), "orgInvitation")

    private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(), "invitingUser")

    /**
     * The List<Invitation> type is built with Types because a class literal cannot carry the
     * element type.
     */
    private val nullableListOfInvitationAdapter: JsonAdapter<List<Invitation>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Invitation::class.java), emptySet(), "chainedInvitations")

    /**
     * Capacity 47 is the exact length of the result: 21 characters for the prefix, 25 for the
     * class name and 1 for the closing parenthesis.
     */
    override fun toString(): String = buildString(47) {
            append("GeneratedJsonAdapter(").append("InvitationDetailsResponse").append(')')
        }

    override fun fromJson(reader: JsonReader): InvitationDetailsResponse {
        reader.beginObject()
        var spaceInvitation: InvitationDetails.SpaceInvitation? = null
        var orgInvitation: InvitationDetails.OrgInvitation? = null
        var inviter: User? = null
        var invitationsToShowcase: List<Invitation>? = null
        // Keys may arrive in any order; a repeated key overwrites the earlier value, and an absent
        // key leaves its local null.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> spaceInvitation = nullableSpaceInvitationAdapter.fromJson(reader)
                1 -> orgInvitation = nullableOrgInvitationAdapter.fromJson(reader)
                2 -> inviter = nullableUserAdapter.fromJson(reader)
                3 -> invitationsToShowcase = nullableListOfInvitationAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The local names follow the JSON keys, and here they map onto the renamed properties
        // invitingUser and chainedInvitations.
        return InvitationDetailsResponse(
            spaceInvitation = spaceInvitation,
            orgInvitation = orgInvitation,
            invitingUser = inviter,
            chainedInvitations = invitationsToShowcase
        )
    }

    override fun toJson(writer: JsonWriter, value_: InvitationDetailsResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("spaceInvitation")
        nullableSpaceInvitationAdapter.toJson(writer, value_.spaceInvitation)
        writer.name("orgInvitation")
        nullableOrgInvitationAdapter.toJson(writer, value_.orgInvitation)
        writer.name("inviter")
        nullableUserAdapter.toJson(writer, value_.invitingUser)
        writer.name("invitationsToShowcase")
        nullableListOfInvitationAdapter.toJson(writer, value_.chainedInvitations)
        writer.endObject()
    }
}
