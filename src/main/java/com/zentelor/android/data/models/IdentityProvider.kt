/*
 * Holds the request and display details for one identity provider, including whether it is
 * required.
 */
package com.zentelor.android.data.models

data class IdentityProvider(
    val platform: String,
    val requestURL: String,
    val logoURL: String,
    val displayName: String,
    val isRequired: Boolean
)
