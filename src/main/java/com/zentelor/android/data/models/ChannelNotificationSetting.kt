/*
 * Lists the notification levels for a channel, each serialised under a JSON name equal to its
 * constant name. It also maps each level to a localised label.
 */
package com.zentelor.android.data.models

import android.content.Context
import app.api.JsonEnumName
import com.squareup.moshi.Json
import com.zentelor.android.R

@JsonEnumName(name = "ALL")
enum class ChannelNotificationSetting {
    @Json(name = "ALL")
    ALL,

    @Json(name = "ALL_EXCEPT_LIKES")
    ALL_EXCEPT_LIKES,

    @Json(name = "MENTIONS_ONLY")
    MENTIONS_ONLY,

    @Json(name = "NONE")
    NONE;

    /**
     * ALL_EXCEPT_LIKES has no branch and falls to else, so it shows the same label as ALL.
     */
    fun getDescription(context: Context): String = when (this) {

        ALL -> context.getString(R.string.settings_global_notifications_all)
        MENTIONS_ONLY -> context.getString(R.string.settings_global_notifications_mentions)
        NONE -> context.getString(R.string.settings_global_notifications_none)
        else -> context.getString(R.string.settings_global_notifications_all)
    }

    fun jsonValue() = ChannelNotificationSetting::class.java.getField(this.name).getAnnotation(Json::class.java)!!.name

    companion object {
        /**
         * Neither list includes ALL_EXCEPT_LIKES.
         */
        val settingsForPush = listOf(ALL, MENTIONS_ONLY, NONE)
        val settingsForEmailSlack = listOf(ALL, MENTIONS_ONLY, NONE)
    }
}
