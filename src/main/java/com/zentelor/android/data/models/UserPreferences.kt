/*
 * Holds five optional preference slots, each a UserPreference with its own value type. The
 * properties are var, so a decoded instance can be changed in place.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserPreferences(
    var recentlyViewedStore: UserPreference<RecentlyViewedPreference>?,
    var searchFrecencyStore: UserPreference<FrecencyCache>?,
    var mentionsFrecencyStore: UserPreference<FrecencyCache>?,
    var emojiSkinTonePreference: UserPreference<String>?,
    var reactionFrecencyStore: UserPreference<FrecencyCache>?
)
