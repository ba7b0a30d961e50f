/*
 * One email address of a user and whether it is verified.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UserEmail(
    val email: String,
    val isVerified: Boolean,
)
