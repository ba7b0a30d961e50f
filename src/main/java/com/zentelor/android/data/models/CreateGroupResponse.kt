/*
 * Pairs a created group's ID with its full Group value; neither is nullable.
 */
package com.zentelor.android.data.models

data class CreateGroupResponse(
    val groupID: String,
    val group: Group
)
