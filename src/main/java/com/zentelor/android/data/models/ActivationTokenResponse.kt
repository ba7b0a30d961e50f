/*
 * Wraps one optional activationToken string, which is null when it is absent.
 */
package com.zentelor.android.data.models

data class ActivationTokenResponse(
    val activationToken: String?
)
