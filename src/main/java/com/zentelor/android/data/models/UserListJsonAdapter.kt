/*
 * Converts a UserList to and from a JSON object for Moshi. fromJson collects values by key
 * position and builds the UserList after the object ends, requiring every field except
 * description. toJson writes the five keys in a fixed order.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

import com.squareup.moshi.internal.Util.missingProperty
import com.squareup.moshi.internal.Util.unexpectedNull

public class UserListJsonAdapter(
  moshi: Moshi
) : JsonAdapter<UserList>() {
  /**
   * The branch numbers in fromJson follow this order, so they must change together.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
    "uid", "name", "orgID", "description", "memberIDs")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
    "uid")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
    emptySet(), "description")

  /**
   * This adapter is non-nullable, so memberIDs must be a JSON array; an empty array is accepted as
   * an empty list.
   */
  private val listOfStringAdapter: JsonAdapter<List<String>> =
    moshi.adapter(Types.newParameterizedType(List::class.java, String::class.java), emptySet(),
      "memberIDs")

  /**
   * "GeneratedJsonAdapter(" is 21 characters, "UserList" is 8 and ")" is 1, so 30 is the exact
   * length.
   */
  public override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("UserList").append(')') }

  /**
   * An explicit null for a required key fails immediately, while an absent required key fails
   * after endObject. A repeated key keeps its last value.
   */
  public override fun fromJson(reader: JsonReader): UserList {
    var uid: String? = null
    var name: String? = null
    var orgID: String? = null
    var description: String? = null
    var memberIDs: List<String>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uid = stringAdapter.fromJson(reader) ?: throw unexpectedNull("uid", "uid", reader)
        1 -> name = stringAdapter.fromJson(reader) ?: throw unexpectedNull("name", "name",
          reader)
        2 -> orgID = stringAdapter.fromJson(reader) ?: throw unexpectedNull("orgID", "orgID",
          reader)
        3 -> description = nullableStringAdapter.fromJson(reader)
        4 -> memberIDs = listOfStringAdapter.fromJson(reader) ?: throw unexpectedNull("memberIDs", "memberIDs", reader)
        -1 -> {
          // Keys outside options are skipped along with their full values.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // uid, name, orgID and memberIDs are required here; description alone may be absent or null.
    return UserList(
      uid = uid ?: throw missingProperty("uid", "uid", reader),
      name = name ?: throw missingProperty("name", "name", reader),
      orgID = orgID ?: throw missingProperty("orgID", "orgID", reader),
      description = description,
      memberIDs = memberIDs ?: throw missingProperty("memberIDs", "memberIDs", reader)
    )
  }

  /**
   * A null list is refused; nullable output needs the nullSafe wrapper.
   */
  public override fun toJson(writer: JsonWriter, list: UserList?) {
    if (list == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, list.uid)
    writer.name("name")
    stringAdapter.toJson(writer, list.name)
    writer.name("orgID")
    stringAdapter.toJson(writer, list.orgID)
    writer.name("description")
    nullableStringAdapter.toJson(writer, list.description)
    writer.name("memberIDs")
    listOfStringAdapter.toJson(writer, list.memberIDs)
    writer.endObject()
  }
}
