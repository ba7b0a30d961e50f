/*
 * Has no @Json renames, so Moshi's built-in enum adapter would use these constant names.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName

@JsonEnumName(name = "OTHER")
enum class ContextType {
    COMMENT_ON_THREAD,
    EDITED_A_THREAD,
    STARTED_A_THREAD,
    OTHER
}
