/*
 * Reads and writes RecentlyViewedObject as a JSON object with keys uid and type, using a String
 * adapter and a ContentType adapter taken from the given Moshi. Both keys are required: fromJson
 * rejects an explicit null as it reads, rejects a missing key after the object closes, and skips
 * any other key.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RecentlyViewedObjectJsonAdapter(
  moshi: Moshi
) : JsonAdapter<RecentlyViewedObject>() {
  /**
   * Index 0 is uid and 1 is type, matching the when branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("uid", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "uid")

  private val contentTypeAdapter: JsonAdapter<ContentType> =
      moshi.adapter(ContentType::class.java, emptySet(), "type")

  override fun toString(): String = buildString(42) {
      append("GeneratedJsonAdapter(").append("RecentlyViewedObject").append(')') }

  override fun fromJson(reader: JsonReader): RecentlyViewedObject {
    var uid: String? = null
    var type: ContentType? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> uid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("uid", "uid", reader)
        1 -> type = contentTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
            reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"uid":"a1","extra":5} skips extra, then throws missingProperty for type because it
    // never appeared.
    return RecentlyViewedObject(
        uid = uid ?: throw Util.missingProperty("uid", "uid", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: RecentlyViewedObject?) {
    // Null is refused here; wrapping this adapter with nullSafe is the way to emit JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("uid")
    stringAdapter.toJson(writer, value_.uid)
    writer.name("type")
    contentTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
