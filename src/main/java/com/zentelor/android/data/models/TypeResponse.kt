/*
 * Holds a type lookup result; every field is nullable, so any may be absent.
 */
package com.zentelor.android.data.models

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TypeResponse (
    val type: UIDType?,
    val uid: String?,
    val user: User?,
    val group: Group?,
    val thread: ExpandedThread?
)
