/*
 * Moshi JSON adapter for ThreadTemplateIllustration that reads and writes an object with a
 * required name and an optional backgroundColor. fromJson matches keys against a prebuilt options
 * table, fills local variables, skips unknown keys, and builds the object only after the closing
 * brace. toJson always writes both keys, emitting null for a missing background color.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

@Suppress(
    "DEPRECATION",
    "RedundantVisibilityModifier",
    "RemoveRedundantQualifierName",
    "UnusedImport",
    "unused",
    "USELESS_CAST",
)
public class ThreadTemplateIllustrationJsonAdapter(moshi: Moshi) :
    JsonAdapter<ThreadTemplateIllustration>() {
  /**
   * Order matters: selectName returns 0 for name and 1 for backgroundColor.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "backgroundColor")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "backgroundColor")

  override fun toString(): String = buildString(48) {
      append("GeneratedJsonAdapter(").append("ThreadTemplateIllustration").append(')')
  }

  override fun fromJson(reader: JsonReader): ThreadTemplateIllustration {
    var name: String? = null
    var backgroundColor: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null for name fails at once; a name that never appears fails later at
        // construction.
        0 -> name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        1 -> backgroundColor =
            nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Unknown keys and their values are both skipped, so extra fields in the input do not
          // stop parsing.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ThreadTemplateIllustration(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        backgroundColor = backgroundColor,
    )
  }

  override fun toJson(writer: JsonWriter, value: ThreadTemplateIllustration?) {
    // Null values are rejected; callers that need to write null wrap the adapter with nullSafe(),
    // as the message says.
    if (value == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value.name)
    writer.name("backgroundColor")
    nullableStringAdapter.toJson(writer, value.backgroundColor)
    writer.endObject()
  }
}
