/*
 * Converts FollowUp values to and from JSON objects with Moshi, mapping the wire keys contentID
 * and threadID to contentId and threadId. fromJson accepts keys in any order, holding each in a
 * nullable local and skipping unknown keys. It builds the FollowUp only after the object closes,
 * so a missing required key throws instead of yielding a partial object. toJson writes all five
 * keys in a fixed order. The string adapters are resolved once from the Moshi instance at
 * construction and reused on every call.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.`internal`.Util

class FollowUpJsonAdapter(
  moshi: Moshi
) : JsonAdapter<FollowUp>() {
  /**
   * The position of each name here is the index selectName returns below, so reordering this list
   * would assign values to the wrong fields.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("contentID", "threadID",
      "completedAt", "updatedAt", "createdAt")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "contentId")

  /**
   * Only completedAt uses this adapter, so it alone may be JSON null, which makes isComplete
   * false.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "completedAt")

  public override fun toString(): String = buildString(30) {
      append("GeneratedJsonAdapter(").append("FollowUp").append(')') }

  public override fun fromJson(reader: JsonReader): FollowUp {
    var contentId: String? = null
    var threadId: String? = null
    var completedAt: String? = null
    var updatedAt: String? = null
    var createdAt: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit JSON null for a required key fails here, which is separate from an absent
        // key; that case fails when the object is built.
        0 -> contentId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("contentId",
            "contentID", reader)
        1 -> threadId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("threadId",
            "threadID", reader)
        2 -> completedAt = nullableStringAdapter.fromJson(reader)
        3 -> updatedAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("updatedAt",
            "updatedAt", reader)
        4 -> createdAt = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("createdAt",
            "createdAt", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A local still null here means its key never appeared; for example, an object with only
    // contentID and threadID throws missingProperty for updatedAt. completedAt has no check, so
    // absent and null both give null.
    return FollowUp(
        contentId = contentId ?: throw Util.missingProperty("contentId", "contentID", reader),
        threadId = threadId ?: throw Util.missingProperty("threadId", "threadID", reader),
        completedAt = completedAt,
        updatedAt = updatedAt ?: throw Util.missingProperty("updatedAt", "updatedAt", reader),
        createdAt = createdAt ?: throw Util.missingProperty("createdAt", "createdAt", reader),
    )
  }

  public override fun toJson(writer: JsonWriter, value_: FollowUp?) {
    if (value_ == null) {
      // A null FollowUp is rejected; callers writing nullable values must wrap this adapter with
      // nullSafe.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("contentID")
    stringAdapter.toJson(writer, value_.contentId)
    writer.name("threadID")
    stringAdapter.toJson(writer, value_.threadId)
    writer.name("completedAt")
    // completedAt is always written, as an explicit null when it is unset, rather than being left
    // out.
    nullableStringAdapter.toJson(writer, value_.completedAt)
    writer.name("updatedAt")
    stringAdapter.toJson(writer, value_.updatedAt)
    writer.name("createdAt")
    stringAdapter.toJson(writer, value_.createdAt)
    writer.endObject()
  }
}
