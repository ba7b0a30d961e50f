/*
 * Converts an Emoji to and from a seven-key JSON object, passing each value to an adapter fetched
 * once from the given Moshi. fromJson reads keys in any order into local nullable variables,
 * matching names against the options table by index. It builds the Emoji only after the object
 * closes, so a missing required key is reported at that point. toJson writes every key back in one
 * fixed order. The options table, the when branches in fromJson and the writes in toJson must be
 * changed together whenever a field is added or renamed.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EmojiJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<Emoji>() {
  /**
   * selectName returns a key's position in this list, so the order here fixes the branch numbers 0
   * to 6 in fromJson; "sort_order", for instance, yields 6.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "unified",
      "category",
      "skin_variations",
      "annotations",
      "short_name",
      "android_img_src",
      "sort_order"
  )

  /**
   * This one String adapter serves all five string fields, not just unified.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "unified")

  private val nullableMapOfStringSkinVariationAdapter: JsonAdapter<Map<String, SkinVariation>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      SkinVariation::class.java), emptySet(), "skin_variations")

  private val arrayOfStringAdapter: JsonAdapter<Array<String>> =
      moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "annotations")

  /**
   * Capacity 27 is the exact length of GeneratedJsonAdapter(Emoji): 21 + 5 + 1 characters.
   */
  override fun toString(): String = buildString(27) {
      append("GeneratedJsonAdapter(").append("Emoji").append(')') }

  override fun fromJson(reader: JsonReader): Emoji {
    var unified: String? = null
    var category: String? = null
    var skinVariations: Map<String, SkinVariation>? = null
    var annotations: Array<String>? = null
    var shortName: String? = null
    var androidImgSrc: String? = null
    var sortOrder: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // A key seen twice keeps its later value; an explicit JSON null throws at once for every key
      // except skin_variations.
      when (reader.selectName(options)) {
        0 -> unified = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("unified",
            "unified", reader)
        1 -> category = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("category",
            "category", reader)
        2 -> skinVariations = nullableMapOfStringSkinVariationAdapter.fromJson(reader)
        3 -> annotations = arrayOfStringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "annotations", "annotations", reader)
        4 -> shortName = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("shortName",
            "short_name", reader)
        5 -> androidImgSrc = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "androidImgSrc", "android_img_src", reader)
        6 -> sortOrder = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sortOrder",
            "sort_order", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping the value as well as the name leaves the reader on the next key, so an object
          // such as {"unified":"x","extra":[1,2], ...} just ignores extra.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Required keys absent from the object throw missingProperty here, naming both the Kotlin
    // property and the JSON key; only skin_variations may stay null.
    return Emoji(
        unified = unified ?: throw Util.missingProperty("unified", "unified", reader),
        category = category ?: throw Util.missingProperty("category", "category", reader),
        skin_variations = skinVariations,
        annotations = annotations ?: throw Util.missingProperty("annotations", "annotations",
            reader),
        shortName = shortName ?: throw Util.missingProperty("shortName", "short_name", reader),
        androidImgSrc = androidImgSrc ?: throw Util.missingProperty("androidImgSrc",
            "android_img_src", reader),
        sortOrder = sortOrder ?: throw Util.missingProperty("sortOrder", "sort_order", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: Emoji?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
    writer.name("unified")
    stringAdapter.toJson(writer, value_.unified)
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    // skin_variations is always written, so the key is present even when the map is null.
    writer.name("skin_variations")
    nullableMapOfStringSkinVariationAdapter.toJson(writer, value_.skin_variations)
    writer.name("annotations")
    arrayOfStringAdapter.toJson(writer, value_.annotations)
    writer.name("short_name")
    stringAdapter.toJson(writer, value_.shortName)
    writer.name("android_img_src")
    stringAdapter.toJson(writer, value_.androidImgSrc)
    writer.name("sort_order")
    stringAdapter.toJson(writer, value_.sortOrder)
    writer.endObject()
  }
}
