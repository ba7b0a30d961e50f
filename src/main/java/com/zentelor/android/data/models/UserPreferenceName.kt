/*
 * Lists the preference keys, each mapped to a JSON name by @Json, with OTHER as the only entry
 * that has none; jsonValue reads those names back through reflection.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName
import com.squareup.moshi.Json

@JsonEnumName(name = "OTHER")
enum class UserPreferenceName {
    @Json(name = "recentlyViewedStore")
    RECENTLY_VIEWED_STORE,

    @Json(name = "searchFrecencyStore")
    SEARCH_FRECENCY_CACHE,

    @Json(name = "mentionsFrecencyStore")
    MENTIONS_FRECENCY_CACHE,

    @Json(name = "emojiSkinTonePreference")
    EMOJI_SKIN_TONE_PREFERENCE,

    @Json(name = "reactionFrecencyStore")
    REACTIONS_FRECENCY_CACHE,

    OTHER;

    fun jsonValue(): String = javaClass
        .getField(name)
        .getAnnotation(Json::class.java)
        ?.name ?: toString()

    companion object {
        // Evaluated once, when the companion is initialized; it holds all six values in
        // declaration order.
        val supportedTypes: List<String> = values().map { it.jsonValue() }
    }
}
