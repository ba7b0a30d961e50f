/*
 * Maps UserPreferences to and from a JSON object with five keys, each holding a UserPreference of
 * a specific value type. Three adapters are taken from Moshi for parameterized UserPreference
 * types, and the FrecencyCache adapter is shared by the search, mentions and reaction slots.
 * Reading fills local variables as keys arrive, in any order, and leaves absent keys null. Writing
 * emits all five keys in the same order as options.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class UserPreferencesJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<UserPreferences>() {
    /**
     * The order here fixes the indices in fromJson's when, from 0 = recentlyViewedStore to 4 =
     * reactionFrecencyStore. Reordering this list means changing those branches to match.
     */
    private val options = JsonReader.Options.of(
        "recentlyViewedStore",
        "searchFrecencyStore",
        "mentionsFrecencyStore",
        "emojiSkinTonePreference",
        "reactionFrecencyStore",
    )

    /**
     * newParameterizedType keeps the type argument, which UserPreference::class.java alone would
     * lose, so the adapter it returns knows the value type.
     */
    private val nullableUserPreferenceOfRecentlyViewedPreferenceAdapter =
        moshi.adapter<UserPreference<RecentlyViewedPreference>>(Types.newParameterizedType(
            UserPreference::class.java, RecentlyViewedPreference::class.java),
        emptySet(), "recentlyViewedStore")

    /**
     * Although named after searchFrecencyStore, this adapter is also used for
     * mentionsFrecencyStore and reactionFrecencyStore, because all three have the type
     * UserPreference<FrecencyCache>.
     */
    private val nullableUserPreferenceOfFrecencyCacheAdapter =
        moshi.adapter<UserPreference<FrecencyCache>>(Types.newParameterizedType(UserPreference::class.java,
        FrecencyCache::class.java), emptySet(),
        "searchFrecencyStore")

    private val nullableUserPreferenceOfStringAdapter =
        moshi.adapter<UserPreference<String>>(Types.newParameterizedType(UserPreference::class.java, String::class.java),
        emptySet(), "emojiSkinTonePreference")

    override fun toString(): String = buildString(37) {
        append("GeneratedJsonAdapter(").append("UserPreferences").append(')')
    }

    override fun fromJson(reader: JsonReader): UserPreferences {
        reader.beginObject()
        var recentlyViewedStore: UserPreference<RecentlyViewedPreference>? = null
        var searchFrecencyStore: UserPreference<FrecencyCache>? = null
        var mentionsFrecencyStore: UserPreference<FrecencyCache>? = null
        var emojiSkinTonePreference: UserPreference<String>? = null
        var reactionFrecencyStore: UserPreference<FrecencyCache>? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // A key outside options returns -1 without being consumed, so its name and
                    // value are skipped together.
                    reader.skipName()
                    reader.skipValue()
                }
                // None of the five keys is required. A key that never appears leaves its local
                // null, and a repeated key keeps its last value.
                0 -> recentlyViewedStore =
                    nullableUserPreferenceOfRecentlyViewedPreferenceAdapter.fromJson(reader)
                1 -> searchFrecencyStore = nullableUserPreferenceOfFrecencyCacheAdapter.fromJson(reader)
                // This uses the same adapter as index 1 because the value type is the same.
                2 -> mentionsFrecencyStore = nullableUserPreferenceOfFrecencyCacheAdapter.fromJson(reader)
                3 -> emojiSkinTonePreference = nullableUserPreferenceOfStringAdapter.fromJson(reader)
                4 -> reactionFrecencyStore = nullableUserPreferenceOfFrecencyCacheAdapter.fromJson(reader)
                else -> {}
            }
        }
        // There are no missingProperty checks, so an empty object {} decodes to a UserPreferences
        // with all five slots null.
        reader.endObject()
        return UserPreferences(
            recentlyViewedStore = recentlyViewedStore,
            searchFrecencyStore = searchFrecencyStore,
            mentionsFrecencyStore = mentionsFrecencyStore,
            emojiSkinTonePreference = emojiSkinTonePreference,
            reactionFrecencyStore = reactionFrecencyStore,
        )
    }

    /**
     * A null UserPreferences throws, but null slots inside it are allowed.
     */
    override fun toJson(writer: JsonWriter, value_: UserPreferences?) {
        if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("recentlyViewedStore")
        // Each key is written before its value is handed to the adapter, even when the slot is
        // null. How a null slot appears in the output therefore depends on that adapter's handling
        // of null.
        nullableUserPreferenceOfRecentlyViewedPreferenceAdapter.toJson(writer,
            value_.recentlyViewedStore)
        writer.name("searchFrecencyStore")
        nullableUserPreferenceOfFrecencyCacheAdapter.toJson(writer, value_.searchFrecencyStore)
        writer.name("mentionsFrecencyStore")
        nullableUserPreferenceOfFrecencyCacheAdapter.toJson(writer, value_.mentionsFrecencyStore)
        writer.name("emojiSkinTonePreference")
        nullableUserPreferenceOfStringAdapter.toJson(writer, value_.emojiSkinTonePreference)
        writer.name("reactionFrecencyStore")
        // The last slot is written with the shared FrecencyCache adapter, just like the search and
        // mentions slots.
        nullableUserPreferenceOfFrecencyCacheAdapter.toJson(writer, value_.reactionFrecencyStore)
        writer.endObject()
    }
}
