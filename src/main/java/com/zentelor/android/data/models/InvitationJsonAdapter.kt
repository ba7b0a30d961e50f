/*
 * Converts an invitation to and from a JSON object of nine keys, each routed to a string, user,
 * boolean, thread, group or org adapter obtained from Moshi at construction. Only uid and
 * invitedEmail are required; the other seven may be absent or null and end up null in the result.
 * fromJson reads keys in any order into locals and constructs the Invitation after the object
 * closes. toJson calls name for all nine keys in the order of the options list.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class InvitationJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Invitation>() {
  /**
   * The when branches depend on this order: for example, "isAccepted" is index 5 and "org" is 8.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "invitedEmail",
      "invitingUser", "isRejected", "isConfirmed", "isAccepted", "thread", "space", "org")

  /**
   * One string adapter serves both uid and invitedEmail.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val nullableUserAdapter: JsonAdapter<User?> = moshi.adapter(User::class.java, emptySet(),
      "invitingUser")

  /**
   * javaObjectType selects the boxed Boolean, so the adapter can yield null.
   */
  private val nullableBooleanAdapter: JsonAdapter<Boolean?> = moshi.adapter(Boolean::class.javaObjectType, emptySet(),
      "isRejected")

  private val nullableExpandedThreadAdapter: JsonAdapter<ExpandedThread?> =
      moshi.adapter(ExpandedThread::class.java, emptySet(), "thread")

  private val nullableGroupAdapter: JsonAdapter<Group?> = moshi.adapter(Group::class.java,
      emptySet(), "space")

  private val nullableOrgAdapter: JsonAdapter<Org?> = moshi.adapter(Org::class.java, emptySet(),
      "org")

  override fun toString(): String = buildString(32) {
      append("GeneratedJsonAdapter(").append("Invitation").append(')') }

  override fun fromJson(reader: JsonReader): Invitation {
    var uid: String? = null
    var invitedEmail: String? = null
    var invitingUser: User? = null
    var isRejected: Boolean? = null
    var isConfirmed: Boolean? = null
    var isAccepted: Boolean? = null
    var thread: ExpandedThread? = null
    var space: Group? = null
    var org: Org? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // uid rejects a JSON null immediately, and a repeated uid key replaces the earlier value.
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid",
            reader)
        1 -> invitedEmail = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("invitedEmail", "invitedEmail", reader)
        // For optional fields, an explicit null and an absent key both leave the local null, so
        // the result cannot tell them apart.
        2 -> invitingUser = nullableUserAdapter.fromJson(reader)
        3 -> isRejected = nullableBooleanAdapter.fromJson(reader)
        4 -> isConfirmed = nullableBooleanAdapter.fromJson(reader)
        5 -> isAccepted = nullableBooleanAdapter.fromJson(reader)
        6 -> thread = nullableExpandedThreadAdapter.fromJson(reader)
        7 -> space = nullableGroupAdapter.fromJson(reader)
        8 -> org = nullableOrgAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return Invitation(
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
        invitedEmail = invitedEmail ?: throw Util.missingProperty("invitedEmail", "invitedEmail",
            reader),
        invitingUser = invitingUser,
        isRejected = isRejected,
        isConfirmed = isConfirmed,
        isAccepted = isAccepted,
        thread = thread,
        space = space,
        org = org
    )
  }

  override fun toJson(writer: JsonWriter, value_: Invitation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("invitedEmail")
    stringAdapter.toJson(writer, value_.invitedEmail)
    // Null values go straight to the nullable adapters; whether the key then appears with null
    // depends on the writer's serializeNulls setting.
    writer.name("invitingUser")
    nullableUserAdapter.toJson(writer, value_.invitingUser)
    writer.name("isRejected")
    nullableBooleanAdapter.toJson(writer, value_.isRejected)
    writer.name("isConfirmed")
    nullableBooleanAdapter.toJson(writer, value_.isConfirmed)
    writer.name("isAccepted")
    nullableBooleanAdapter.toJson(writer, value_.isAccepted)
    writer.name("thread")
    nullableExpandedThreadAdapter.toJson(writer, value_.thread)
    writer.name("space")
    nullableGroupAdapter.toJson(writer, value_.space)
    writer.name("org")
    nullableOrgAdapter.toJson(writer, value_.org)
    writer.endObject()
  }
}
