/*
 * Names each kind of content task; ContentTaskAdapter picks a decoder by this value and turns
 * OTHER into a null task.
 */
package com.zentelor.android.api.creation

import androidx.annotation.Keep
import app.api.JsonEnumName

@Keep
@JsonEnumName(name = "OTHER")
enum class ContentTaskAction {
    POST_THREAD_DOCUMENT,
    CREATE_THREAD_DRAFT_DOCUMENT,
    ADD_COMMENT_DOCUMENT,
    CREATE_COMMENT_DRAFT_DOCUMENT,
    SEND_FEEDBACK_DOCUMENT,
    EDIT_THREAD,
    EDIT_COMMENT,
    OTHER,
    EDIT_THREAD_DRAFT_DOCUMENT,
    EDIT_COMMENT_DRAFT_DOCUMENT
}
