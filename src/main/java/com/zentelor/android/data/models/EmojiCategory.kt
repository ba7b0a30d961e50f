/*
 * Describes an emoji category: its title, icon source and icon name.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EmojiCategory(
    val title: String,
    val icon_src: String,
    val icon_name: String,
)
