/*
 * Carries the IDs of a deleted thread and its parent as strings.
 */
package com.zentelor.android.data.models

data class ThreadWasDeleted(
    val threadID: String,
    val parentID: String,
)
