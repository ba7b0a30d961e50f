/*
 * Defines the three thread notification levels, each with a localized description and its JSON
 * key.
 */
package com.zentelor.android.data.models

import android.content.Context
import app.api.JsonEnumName
import com.squareup.moshi.Json
import com.zentelor.android.R

/** @hide */
@JsonEnumName(name = "ALL")
enum class ThreadNotificationSetting {
    @Json(name = "ALL") ALL,
    @Json(name = "RELEVANT") RELEVANT,
    @Json(name = "NECESSARY") NECESSARY;

    /**
     * The exhaustive when needs no else branch; each level maps to its own string resource.
     */
    fun getDescription(context: Context): String {
        return when (this) {
            ALL -> context.getString(R.string.settings_thread_notifications_all)
            RELEVANT -> context.getString(R.string.settings_thread_notifications_relevant)
            NECESSARY -> context.getString(R.string.settings_thread_notifications_necessary)
        }
    }

    fun jsonValue(): String {
        val field = javaClass.getField(name)
        val annotation = field.getAnnotation(Json::class.java)
        // Every constant is annotated, so the annotation is found and its name returned, e.g.
        // RELEVANT gives "RELEVANT".
        return annotation.name
    }
}
