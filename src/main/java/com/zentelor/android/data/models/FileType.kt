/*
 * Kinds of file a File record carries in its type field.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName

@JsonEnumName(name="OTHER")
enum class FileType {
    ATTACHMENT,
    PROFILE_PIC_ORIGINAL,
    PROFILE_PIC_CROPPED,
    SLACK_AVATAR_512,
    OTHER
}
