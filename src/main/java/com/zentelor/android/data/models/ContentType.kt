/*
 * Enumerates content kinds; the @Json names map each constant to a lowercase string in JSON.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName
import com.squareup.moshi.Json
import java.util.Locale

@JsonEnumName(name = "OTHER")
enum class ContentType {
    @Json(name = "thread")
    THREAD,

    @Json(name = "comment")
    COMMENT,

    @Json(name = "reply")
    REPLY,

    @Json(name = "like")
    LIKE,

    @Json(name = "user")
    USER,

    @Json(name = "group")
    GROUP,

    @Json(name = "org")
    ORG,

    @Json(name = "other")
    OTHER;

    override fun toString(): String {
        // Locale.ROOT keeps the lowercasing the same on every device locale, so the result equals
        // each constant's @Json name, e.g. ORG gives org.
        return name.lowercase(Locale.ROOT)
    }
}
