package com.zentelor.android.data.models

import android.content.Context
import app.api.JsonEnumName
import com.squareup.moshi.Json
import com.zentelor.android.R

/**
 * The wire keys are "ALL_ACTIVITY" / "ALL" / "MENTIONS_ONLY"; use [jsonValue]
 * rather than [name] to get them.
 */
@JsonEnumName(name = "ALL")
enum class GroupNotificationSetting {
    /**
     * Constant names and wire keys differ: THREADS owns the key "ALL", not the ALL constant.
     */
    @Json(name = "ALL_ACTIVITY") ALL,
    @Json(name = "ALL") THREADS,
    @Json(name = "MENTIONS_ONLY") MENTIONS_ONLY;

    /** Wire key taken from the constant's [Json] annotation. */
    fun jsonValue(): String = javaClass.getField(name).getAnnotation(Json::class.java)!!.name

    /** Short label string resource. */
    fun getShortDescriptionRes(): Int = when (this) {
        // Each when below is exhaustive, so a new constant needs a branch in all three.
        ALL -> R.string.settings_group_notifications_all_short
        THREADS -> R.string.settings_group_notifications_threads_short
        MENTIONS_ONLY -> R.string.settings_group_notifications_mentions_short
    }

    /** Long label text. */
    fun getDescription(context: Context): String = when (this) {
        ALL -> context.getString(R.string.settings_group_notifications_all)
        THREADS -> context.getString(R.string.settings_group_notifications_threads)
        MENTIONS_ONLY -> context.getString(R.string.settings_group_notifications_mentions)
    }

    /** Icon drawable resource. */
    fun iconRes(): Int = when (this) {
        ALL -> R.drawable.ic_bell_all
        THREADS -> R.drawable.ic_bell_heavy
        MENTIONS_ONLY -> R.drawable.ic_bell_mention
    }
}
