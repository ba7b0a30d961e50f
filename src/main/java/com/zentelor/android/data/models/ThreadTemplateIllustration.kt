package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

/** Illustration data for a thread template. */
@JsonClass(generateAdapter = true)
data class ThreadTemplateIllustration(
    /** The name of the illustration. */
    val name: String,
    /** The background color of the illustration, if any. */
    val backgroundColor: String?
)
