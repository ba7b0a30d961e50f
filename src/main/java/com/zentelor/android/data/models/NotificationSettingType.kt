/*
 * Lists notification setting kinds, each paired with a lowercase string key; DO_NOT_DISTURB uses
 * dnd.
 */
package com.zentelor.android.data.models

enum class NotificationSettingType(val key: String) {
    PUSH("push"),
    EMAIL("email"),
    SLACK("slack"),
    GROUP("group"),
    THREAD("thread"),
    DO_NOT_DISTURB("dnd")
}
