/*
 * Wraps the uuid string returned for an email verification.
 */
package com.zentelor.android.data.models

data class EmailVerificationResponse(val uuid: String)
