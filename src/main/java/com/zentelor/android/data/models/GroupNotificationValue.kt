/*
 * Pairs a group ID with the notification setting chosen for it.
 */
package com.zentelor.android.data.models

data class GroupNotificationValue(
    val groupId: String,
    val setting: GroupNotificationSetting
)
