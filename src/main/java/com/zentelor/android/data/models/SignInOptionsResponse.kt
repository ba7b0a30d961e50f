/*
 * Sign-in options: the available identity providers and whether a magic link is required, both
 * nullable.
 */
package com.zentelor.android.data.models

data class SignInOptionsResponse(
    val identityProviders: List<IdentityProvider>?,
    val requiresMagicLink: Boolean?,
)
