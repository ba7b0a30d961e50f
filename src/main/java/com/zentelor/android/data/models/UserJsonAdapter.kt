/*
 * Converts a User to and from a JSON object for Moshi. fromJson reads keys in any order and
 * matches each against the fixed options table. It stores each value in a local nullable variable
 * and builds the User only after the whole object is read. There it enforces which properties are
 * required. toJson always writes all sixteen keys in one fixed order. Several JSON keys differ
 * from the Kotlin property names, so both directions spell out the JSON names explicitly.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class UserJsonAdapter(
  moshi: Moshi
) : JsonAdapter<User>() {
  /**
   * selectName returns a key's position in this list, and the branches in fromJson depend on those
   * positions, so reordering, inserting or removing a name here means renumbering every branch
   * there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "uid", "firstName", "lastName", "pic", "isActivated", "email", "position",
        "companyName", "favoritedGroupIDs", "orgIDs", "doNotDisturbEndAt", "userEmails",
        "unverifiedUserEmails", "bio", "location", "preferredPronoun"
  )

  /**
   * This one String adapter is shared by every non-nullable String property (uid, firstName,
   * lastName, email, dndEndTime), not only uid.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  /**
   * This adapter is shared by every optional String property, for which a JSON null is accepted
   * and stored as null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "pic")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
      "isActivated")

  /**
   * This adapter decodes both favoritedGroupIDs and orgIDs.
   */
  private val nullableSetOfStringAdapter: JsonAdapter<Set<String>?> =
      moshi.adapter(Types.newParameterizedType(Set::class.java, String::class.java), emptySet(),
      "favoriteGroupIds")

  /**
   * This adapter decodes both userEmails and unverifiedUserEmails into lists of UserEmail.
   */
  private val nullableListOfUserEmailAdapter: JsonAdapter<List<UserEmail>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserEmail::class.java), emptySet(),
      "verifiedEmails")

  /**
   * The capacity is the exact output length: "GeneratedJsonAdapter(" is 21 characters, "User" is 4
   * and ")" is 1, giving 26.
   */
  public override fun toString(): String = buildString(26) {
      append("GeneratedJsonAdapter(").append("User").append(')') }

  /**
   * A required key that is present with an explicit null fails at once with unexpectedNull. A
   * required key that is absent fails after the object ends with missingProperty. If a key
   * repeats, the later value overwrites the earlier one.
   */
  public override fun fromJson(reader: JsonReader): User {
    // Each local starts as null, meaning the key has not been seen yet; for optional properties,
    // absent and explicit null end up the same.
    var uid: String? = null
    var firstName: String? = null
    var lastName: String? = null
    var pic: String? = null
    var isActivated: Int? = null
    var email: String? = null
    var position: String? = null
    var companyName: String? = null
    var favoriteGroupIds: Set<String>? = null
    var orgIds: Set<String>? = null
    var dndEndTime: String? = null
    var verifiedEmails: List<UserEmail>? = null
    var unverifiedEmails: List<UserEmail>? = null
    var bio: String? = null
    var location: String? = null
    var preferredPronoun: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // Example: the key "doNotDisturbEndAt" sits at position 10 in options, so its value lands in
      // dndEndTime. The error reports both the Kotlin name and the JSON name.
      when (reader.selectName(options)) {
        0 -> uid = stringAdapter.fromJson(reader) ?: throw unexpectedNull("uid", "uid", reader)
        1 -> firstName = stringAdapter.fromJson(reader) ?: throw unexpectedNull("firstName",
            "firstName", reader)
        2 -> lastName = stringAdapter.fromJson(reader) ?: throw unexpectedNull("lastName",
            "lastName", reader)
        3 -> pic = nullableStringAdapter.fromJson(reader)
        4 -> isActivated = intAdapter.fromJson(reader) ?: throw unexpectedNull("isActivated",
            "isActivated", reader)
        5 -> email = stringAdapter.fromJson(reader) ?: throw unexpectedNull("email", "email",
            reader)
        6 -> position = nullableStringAdapter.fromJson(reader)
        7 -> companyName = nullableStringAdapter.fromJson(reader)
        8 -> favoriteGroupIds = nullableSetOfStringAdapter.fromJson(reader)
        9 -> orgIds = nullableSetOfStringAdapter.fromJson(reader)
        10 -> dndEndTime = stringAdapter.fromJson(reader) ?: throw unexpectedNull("dndEndTime",
            "doNotDisturbEndAt", reader)
        11 -> verifiedEmails = nullableListOfUserEmailAdapter.fromJson(reader)
        12 -> unverifiedEmails = nullableListOfUserEmailAdapter.fromJson(reader)
        13 -> bio = nullableStringAdapter.fromJson(reader)
        14 -> location = nullableStringAdapter.fromJson(reader)
        15 -> preferredPronoun = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown keys are consumed together with their whole value, however nested, so the
          // reader stays positioned for the next key.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // endObject must run before the required checks so that the whole object has been consumed and
    // every key has had its chance to appear.
    reader.endObject()
    // Only uid, firstName, lastName, isActivated, email and dndEndTime are required; the other ten
    // properties may be missing and stay null.
    return User(
        uid = uid ?: throw missingProperty("uid", "uid", reader),
        firstName = firstName ?: throw missingProperty("firstName", "firstName", reader),
        lastName = lastName ?: throw missingProperty("lastName", "lastName", reader),
        pic = pic,
        isActivated = isActivated ?: throw missingProperty("isActivated", "isActivated", reader),
        email = email ?: throw missingProperty("email", "email", reader),
        position = position,
        companyName = companyName,
        favoriteGroupIds = favoriteGroupIds,
        orgIds = orgIds,
        dndEndTime = dndEndTime ?: throw missingProperty("dndEndTime", "doNotDisturbEndAt",
            reader),
        verifiedEmails = verifiedEmails,
        unverifiedEmails = unverifiedEmails,
        bio = bio,
        location = location,
        preferredPronoun = preferredPronoun
    )
  }

  /**
   * A null User is rejected rather than written as JSON null; callers that need nulls must use the
   * nullSafe wrapper.
   */
  public override fun toJson(writer: JsonWriter, user: User?) {
    if (user == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, user.uid)
    writer.name("firstName")
    stringAdapter.toJson(writer, user.firstName)
    writer.name("lastName")
    stringAdapter.toJson(writer, user.lastName)
    writer.name("pic")
    nullableStringAdapter.toJson(writer, user.pic)
    writer.name("isActivated")
    intAdapter.toJson(writer, user.isActivated)
    writer.name("email")
    stringAdapter.toJson(writer, user.email)
    writer.name("position")
    nullableStringAdapter.toJson(writer, user.position)
    writer.name("companyName")
    nullableStringAdapter.toJson(writer, user.companyName)
    // The names written here must match the options table so that output read back by fromJson
    // maps to the same properties. For example, favoriteGroupIds goes out as "favoritedGroupIDs".
    writer.name("favoritedGroupIDs")
    nullableSetOfStringAdapter.toJson(writer, user.favoriteGroupIds)
    writer.name("orgIDs")
    nullableSetOfStringAdapter.toJson(writer, user.orgIds)
    writer.name("doNotDisturbEndAt")
    // dndEndTime goes through the non-null String adapter, matching its required status in
    // fromJson.
    stringAdapter.toJson(writer, user.dndEndTime)
    writer.name("userEmails")
    nullableListOfUserEmailAdapter.toJson(writer, user.verifiedEmails)
    writer.name("unverifiedUserEmails")
    nullableListOfUserEmailAdapter.toJson(writer, user.unverifiedEmails)
    writer.name("bio")
    nullableStringAdapter.toJson(writer, user.bio)
    writer.name("location")
    nullableStringAdapter.toJson(writer, user.location)
    writer.name("preferredPronoun")
    nullableStringAdapter.toJson(writer, user.preferredPronoun)
    writer.endObject()
  }
}
