/*
 * Converts a thread invitation to and from a JSON object with two required keys, invitingUser and
 * threadToJoin. Each value goes to a user or expanded-thread adapter fetched from Moshi when this
 * adapter is built. Reading gathers both values in any order before constructing the result, and
 * writing emits invitingUser first.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InvitationDetails_ThreadInvitationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<InvitationDetails.ThreadInvitation>() {
  /**
   * Indices follow this list: "invitingUser" is 0, "threadToJoin" is 1, and any other name gives
   * -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("invitingUser", "threadToJoin")

  private val userAdapter: JsonAdapter<User> = moshi.adapter(User::class.java, emptySet(),
      "invitingUser")

  private val expandedThreadAdapter: JsonAdapter<ExpandedThread> = moshi.adapter(
      ExpandedThread::class.java, emptySet(), "threadToJoin")

  override fun toString(): String = buildString(56) {
      append("GeneratedJsonAdapter(").append("InvitationDetails.ThreadInvitation").append(')') }

  override fun fromJson(reader: JsonReader): InvitationDetails.ThreadInvitation {
    var invitingUser: User? = null
    var threadToJoin: ExpandedThread? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> invitingUser = userAdapter.fromJson(reader) ?: throw Util.unexpectedNull("invitingUser",
            "invitingUser", reader)
        // A JSON null throws immediately, while a repeated threadToJoin key replaces the earlier
        // thread.
        1 -> threadToJoin = expandedThreadAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("threadToJoin", "threadToJoin", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing keys are caught only here, after endObject, so an object holding just invitingUser
    // fails on threadToJoin.
    return InvitationDetails.ThreadInvitation(
        invitingUser = invitingUser ?: throw Util.missingProperty("invitingUser", "invitingUser",
            reader),
        threadToJoin = threadToJoin ?: throw Util.missingProperty("threadToJoin", "threadToJoin",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: InvitationDetails.ThreadInvitation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("invitingUser")
    userAdapter.toJson(writer, value_.invitingUser)
    writer.name("threadToJoin")
    expandedThreadAdapter.toJson(writer, value_.threadToJoin)
    writer.endObject()
  }
}
