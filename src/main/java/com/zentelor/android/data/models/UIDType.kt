/*
 * Kinds of entity a uid can refer to, keyed by lowercase JSON names.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.Json
import app.api.JsonEnumName

@JsonEnumName(name = "OTHER")
enum class UIDType {
    @Json(name = "user") USER,
    @Json(name = "thread") THREAD,
    @Json(name = "group") GROUP,
    OTHER
}
