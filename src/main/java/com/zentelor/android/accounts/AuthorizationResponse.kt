/*
 * Models the two successful authorization outcomes as a sealed hierarchy, so a when over it must
 * handle both cases.
 */
package com.zentelor.android.accounts

import androidx.annotation.Keep

/**
 * Defines different authorization responses
 */
sealed class AuthorizationResponse {

    @Keep
    data class Account(
        val account: com.zentelor.android.accounts.Account
    ) : AuthorizationResponse()

    @Keep
    data class AdditionalFactorRequired(
        val additionalFactors: List<String>
    ) : AuthorizationResponse()
}
