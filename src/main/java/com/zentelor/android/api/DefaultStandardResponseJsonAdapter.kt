/*
 * Reads and writes DefaultStandardResponse with Moshi's streaming API: fromJson keeps only the
 * error member and skips every other name, and toJson writes an object holding just error.
 */
package com.zentelor.android.api

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class DefaultStandardResponseJsonAdapter(moshi: Moshi) :
    JsonAdapter<DefaultStandardResponse>() {
  private val options: JsonReader.Options = JsonReader.Options.of("error")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
      emptySet(), "error")

  override fun fromJson(reader: JsonReader): DefaultStandardResponse {
    var error: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // An absent error member leaves error null; if it repeats, the last value wins.
      when (reader.selectName(options)) {
        0 -> {
          error = nullableStringAdapter.fromJson(reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return DefaultStandardResponse(
        error = error
    )
  }

  override fun toJson(writer: JsonWriter, value: DefaultStandardResponse?) {
    // Null input is refused; wrapping with nullSafe() is needed to write null.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("error")
    nullableStringAdapter.toJson(writer, value.error)
    writer.endObject()
  }

  /**
   * Capacity 45 is 21 prefix characters, 23 for the class name and one parenthesis.
   */
  override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("DefaultStandardResponse").append(')')
  }
}
