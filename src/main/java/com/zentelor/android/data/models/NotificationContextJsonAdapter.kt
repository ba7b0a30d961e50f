/*
 * Converts NotificationContext objects to and from JSON with Moshi, covering five optional strings
 * and an optional reaction array. Two delegate adapters are fetched once from the Moshi instance
 * at construction and then reused for every value. fromJson matches each key against a fixed
 * options table by index, collects values into locals, and builds the object only after the
 * closing brace. toJson writes every field in that same key order. No field is required, so a
 * missing or null key leaves that property null.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class NotificationContextJsonAdapter(moshi: Moshi) :
    JsonAdapter<NotificationContext>() {
  /**
   * The index of each name here is the branch number in fromJson's when, so reordering or
   * inserting a name means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "updatedName", "updatedDescription", "previousName", "status", "previousStatus",
      "reactions")

  /**
   * One adapter serves all five string fields.
   */
  private val nullableStringAdapter: JsonAdapter<String?> =
      moshi.adapter(String::class.java, emptySet(), "updatedName")

  private val nullableArrayOfReactionAdapter: JsonAdapter<Array<Reaction>> =
      moshi.adapter(Types.arrayOf(Reaction::class.java), emptySet(), "reactions")

  /**
   * A capacity of 41 matches the result length: 21 characters of prefix, 19 for the class name and
   * 1 for the closing paren.
   */
  override fun toString(): String = buildString(41) {
      append("GeneratedJsonAdapter(").append("NotificationContext").append(')') }

  override fun fromJson(reader: JsonReader): NotificationContext {
    reader.beginObject()
    var updatedName: String? = null
    var updatedDescription: String? = null
    var previousName: String? = null
    var status: String? = null
    var previousStatus: String? = null
    var reactions: Array<Reaction>? = null
    while (reader.hasNext()) {
      // selectName gives the matched option index, or -1 for an unknown key. Key order in the
      // input does not matter, and a repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> updatedName = nullableStringAdapter.fromJson(reader)
        1 -> updatedDescription = nullableStringAdapter.fromJson(reader)
        2 -> previousName = nullableStringAdapter.fromJson(reader)
        3 -> status = nullableStringAdapter.fromJson(reader)
        4 -> previousStatus = nullableStringAdapter.fromJson(reader)
        5 -> reactions = nullableArrayOfReactionAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Every property passes through as read, so an empty object yields a context with all six
    // properties null.
    return NotificationContext(
        updatedName = updatedName,
        updatedDescription = updatedDescription,
        previousName = previousName,
        status = status,
        previousStatus = previousStatus,
        reactions = reactions
    )
  }

  /**
   * A null value is rejected rather than written. Each key is then emitted in options order, and
   * whether null properties appear depends on the writer's serializeNulls setting.
   */
  override fun toJson(writer: JsonWriter, value_: NotificationContext?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("updatedName")
    nullableStringAdapter.toJson(writer, value_.updatedName)
    writer.name("updatedDescription")
    nullableStringAdapter.toJson(writer, value_.updatedDescription)
    writer.name("previousName")
    nullableStringAdapter.toJson(writer, value_.previousName)
    writer.name("status")
    nullableStringAdapter.toJson(writer, value_.status)
    writer.name("previousStatus")
    nullableStringAdapter.toJson(writer, value_.previousStatus)
    writer.name("reactions")
    nullableArrayOfReactionAdapter.toJson(writer, value_.reactions)
    writer.endObject()
  }
}
