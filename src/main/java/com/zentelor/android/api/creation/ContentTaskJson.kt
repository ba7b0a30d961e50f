/*
 * Pairs an action tag with the task body kept as a JSON string.
 */
package com.zentelor.android.api.creation

import androidx.annotation.Keep
import com.squareup.moshi.JsonClass

@Keep
@JsonClass(generateAdapter = true)
data class ContentTaskJson(
    val taskJson: String,
    val action: ContentTaskAction
)
