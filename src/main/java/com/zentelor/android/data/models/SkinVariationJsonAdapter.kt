/*
 * Converts SkinVariation to and from a JSON object with the keys unified and android_img_src.
 * fromJson scans each key, matches it by index against options and decodes both values through one
 * shared String adapter. Unknown keys are skipped, while a null value or a missing key throws.
 * toJson writes both keys in a fixed order and rejects a null object.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SkinVariationJsonAdapter (
  moshi: Moshi
) : JsonAdapter<SkinVariation>() {
  private val options: JsonReader.Options = JsonReader.Options.of("unified",
      "android_img_src")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "unified")

  /**
   * A capacity of 35 fits the result exactly: 21 characters for the prefix, 13 for SkinVariation
   * and 1 for the closing bracket.
   */
  override fun toString(): String = buildString(35) {
      append("GeneratedJsonAdapter(").append("SkinVariation").append(')') }

  override fun fromJson(reader: JsonReader): SkinVariation {
    var unified: String? = null
    var android_img_src: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // The indices follow the order in options: 0 is unified, 1 is android_img_src and -1 is any
      // other key. A repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        0 -> unified = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unified",
            "unified", reader)
        1 -> android_img_src = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("android_img_src",
            "android_img_src", reader)
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Missing keys are checked only after the whole object has been read.
    reader.endObject()
    return SkinVariation(
        unified = unified ?: throw Util.missingProperty("unified", "unified", reader),
        android_img_src = android_img_src ?: throw Util.missingProperty("android_img_src", "android_img_src",
            reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SkinVariation?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("unified")
    stringAdapter.toJson(writer, value_.unified)
    writer.name("android_img_src")
    stringAdapter.toJson(writer, value_.android_img_src)
    writer.endObject()
  }
}
