/*
 * Converts a space invitation to and from a JSON object with two keys, invitingUser and
 * spaceToJoin. Their values are handed to user and group adapters taken from the Moshi instance at
 * construction. fromJson accepts the keys in any order and builds the object only after the
 * closing brace, while toJson writes both keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InvitationDetails_SpaceInvitationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InvitationDetails.SpaceInvitation>() {
  /**
   * selectName returns the index in this list, so "spaceToJoin" yields 1; reordering the names
   * means renumbering the when branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("invitingUser", "spaceToJoin")

  private val userAdapter: JsonAdapter<User> = moshi.adapter(User::class.java, emptySet(),
      "invitingUser")

  private val groupAdapter: JsonAdapter<Group> = moshi.adapter(Group::class.java, emptySet(),
      "spaceToJoin")

  override fun toString(): String = buildString(55) {
      append("GeneratedJsonAdapter(").append("InvitationDetails.SpaceInvitation").append(')') }

  override fun fromJson(reader: JsonReader): InvitationDetails.SpaceInvitation {
    var invitingUser: User? = null
    var spaceToJoin: Group? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null throws here, and a repeated key overwrites the earlier value.
        0 -> invitingUser = userAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invitingUser",
            "invitingUser", reader)
        1 -> spaceToJoin = groupAdapter.fromJson(reader) ?: throw Util.unexpectedNull("spaceToJoin",
            "spaceToJoin", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A key that never appeared leaves its local null, which throws here.
    return InvitationDetails.SpaceInvitation(
        invitingUser = invitingUser ?: throw Util.missingProperty("invitingUser", "invitingUser",
            reader),
        spaceToJoin = spaceToJoin ?: throw Util.missingProperty("spaceToJoin", "spaceToJoin",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: InvitationDetails.SpaceInvitation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("invitingUser")
    userAdapter.toJson(writer, value_.invitingUser)
    writer.name("spaceToJoin")
    groupAdapter.toJson(writer, value_.spaceToJoin)
    writer.endObject()
  }
}
