/*
 * Converts an EmojiJsonResponse to and from JSON, fetching one adapter per value type from the
 * given Moshi and reusing it. fromJson collects the six keys in any order, skips unknown ones and
 * rejects any explicit null. Once the object has closed, it throws for any key that never
 * appeared. Categories and emoji are decoded by whatever adapters Moshi holds for EmojiCategory
 * and Emoji, so their rules also apply inside this object. toJson writes all six keys in the same
 * order as the options table.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class EmojiJsonResponseJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EmojiJsonResponse>() {
  /**
   * Each name's index here is its branch number in fromJson, so "emojis" at position 5 lands in
   * branch 5; the trailing comma adds no entry.
   */
  private val options: JsonReader.Options = JsonReader.Options.of(
      "version",
      "variation_selector_emoji_unified",
      "sorted_categories",
      "popular_emoji_unifieds",
      "quick_reaction_emoji_unifieds",
      "emojis",
  )

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  private val listOfEmojiCategoryAdapter: JsonAdapter<List<EmojiCategory>> =
      moshi.adapter(Types.newParameterizedType(List::class.java,
      EmojiCategory::class.java), emptySet(), "sorted_categories")

  /**
   * This adapter is shared by both string-array fields, the popular and the quick-reaction lists.
   */
  private val arrayOfStringAdapter: JsonAdapter<Array<String>> =
      moshi.adapter(Types.arrayOf(String::class.java), emptySet(), "popular_emoji_unifieds")

  /**
   * Emojis are read as a MutableList even though the response field is typed as List.
   */
  private val mutableListOfEmojiAdapter: JsonAdapter<MutableList<Emoji>> =
      moshi.adapter(Types.newParameterizedType(MutableList::class.java,
      Emoji::class.java), emptySet(), "emojis")

  /**
   * Capacity 39 matches GeneratedJsonAdapter(EmojiJsonResponse): 21 + 17 + 1 characters.
   */
  override fun toString(): String = buildString(39) {
      append("GeneratedJsonAdapter(").append("EmojiJsonResponse").append(')') }

  override fun fromJson(reader: JsonReader): EmojiJsonResponse {
    var version: String? = null
    var variationSelectorEmojiUnified: String? = null
    var sortedCategories: List<EmojiCategory>? = null
    var popularEmojiUnifieds: Array<String>? = null
    var quickReactionEmojiUnifieds: Array<String>? = null
    var emojis: MutableList<Emoji>? = null

    reader.beginObject()
    while (reader.hasNext()) {
      // The first argument to unexpectedNull equals the JSON key here because the response
      // properties use the JSON names themselves; a repeated key keeps its last value.
      when (reader.selectName(options)) {
        0 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        1 -> variationSelectorEmojiUnified = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("variation_selector_emoji_unified",
            "variation_selector_emoji_unified", reader)
        2 -> sortedCategories = listOfEmojiCategoryAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("sorted_categories", "sorted_categories", reader)
        3 -> popularEmojiUnifieds = arrayOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("popular_emoji_unifieds", "popular_emoji_unifieds",
            reader)
        4 -> quickReactionEmojiUnifieds = arrayOfStringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("quick_reaction_emoji_unifieds",
            "quick_reaction_emoji_unifieds", reader)
        5 -> emojis = mutableListOfEmojiAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
            "emojis", "emojis", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Unlike Emoji, every field is required: an empty array such as [] is accepted, but an absent
    // key throws missingProperty.
    return EmojiJsonResponse(
        version = version ?: throw Util.missingProperty("version", "version", reader),
        variation_selector_emoji_unified =
            variationSelectorEmojiUnified ?: throw Util.missingProperty(
        "variation_selector_emoji_unified", "variation_selector_emoji_unified", reader),
        sorted_categories = sortedCategories ?: throw Util.missingProperty("sorted_categories",
            "sorted_categories", reader),
        popular_emoji_unifieds = popularEmojiUnifieds ?: throw
        Util.missingProperty("popular_emoji_unifieds", "popular_emoji_unifieds", reader),
        quick_reaction_emoji_unifieds = quickReactionEmojiUnifieds ?:
            throw Util.missingProperty(
        "quick_reaction_emoji_unifieds", "quick_reaction_emoji_unifieds", reader),
        emojis = emojis ?: throw Util.missingProperty("emojis", "emojis", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EmojiJsonResponse?) {
      if (value_ == null) {
          throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
      }
      writer.beginObject()
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("variation_selector_emoji_unified")
    stringAdapter.toJson(writer, value_.variation_selector_emoji_unified)
    writer.name("sorted_categories")
    listOfEmojiCategoryAdapter.toJson(writer, value_.sorted_categories)
    writer.name("popular_emoji_unifieds")
    arrayOfStringAdapter.toJson(writer, value_.popular_emoji_unifieds)
    writer.name("quick_reaction_emoji_unifieds")
    arrayOfStringAdapter.toJson(writer, value_.quick_reaction_emoji_unifieds)
    writer.name("emojis")
    // The stored List is cast to MutableList so that it fits the type of the adapter that read it.
    mutableListOfEmojiAdapter.toJson(writer, value_.emojis as MutableList<Emoji>)
    writer.endObject()
  }
}
