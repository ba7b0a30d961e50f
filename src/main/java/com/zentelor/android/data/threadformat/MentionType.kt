/*
 * Kinds of mention target, where thread and space mentions use wire names prefixed with "@".
 */
package com.zentelor.android.data.threadformat

import app.api.JsonEnumName
import com.squareup.moshi.Json

@JsonEnumName(name = "OTHER")
enum class MentionType {
    @Json(name = "user")
    USER,

    @Json(name = "@thread")
    THREAD,

    @Json(name = "@space")
    SPACE,

    @Json(name = "userList")
    USER_LIST,

    @Json(name = "invitation")
    INVITATION,

    /**
     * Has no wire name of its own; JsonEnumName names it.
     */
    OTHER
}
