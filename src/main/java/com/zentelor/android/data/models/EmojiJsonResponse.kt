/*
 * Holds the whole decoded emoji payload as six non-null fields, each named exactly after its JSON
 * key and read by EmojiJsonResponseJsonAdapter.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmojiJsonResponse(
  val version: String,
  val variation_selector_emoji_unified: String,
  val sorted_categories: List<EmojiCategory>,
  val popular_emoji_unifieds: Array<String>,
  val quick_reaction_emoji_unifieds: Array<String>,
  val emojis: List<Emoji>
)
