/*
 * Group visibility with lowercase or camel-case wire names on three values. toString lowercases
 * the constant name, so GIVE_FEEDBACK gives give_feedback, not the wire name giveFeedback.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import app.api.JsonEnumName
import java.util.Locale

@JsonEnumName(name = "OTHER")
enum class GroupPrivacy {
    @Json(name = "public") PUBLIC,
    @Json(name = "private") PRIVATE,
    @Json(name = "giveFeedback") GIVE_FEEDBACK,
    OTHER;

    override fun toString(): String = name.lowercase(Locale.ROOT)
}
