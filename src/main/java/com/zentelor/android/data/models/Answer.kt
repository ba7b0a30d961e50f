package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

/**
 * The answer marked on a comment: the uid of the reply chosen as its answer.
 */
@JsonClass(generateAdapter = true)
data class Answer(val uid: String)
