/*
 * Holds one optional code string, the only field of this response.
 */
package com.zentelor.android.data.models

data class AccountActionResponse(
    val code: String?
)
