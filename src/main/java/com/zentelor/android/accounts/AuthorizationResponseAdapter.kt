/*
 * Lets Moshi map between AuthorizationResponse and the flat AuthorizationResponseJson shape.
 * Reading picks a variant from the fields that are set, and writing fills only the fields of the
 * given variant, leaving the rest null.
 */
package com.zentelor.android.accounts

import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

class AuthorizationResponseAdapter {
    @FromJson
    fun fromJson(
        responseJson: AuthorizationResponseJson
    ):
            AuthorizationResponse? {
        // Decode depending on provided values

        return when {
            // Account is checked first, so JSON carrying both an account and a factor request
            // decodes as Account.
            responseJson.account != null ->
                AuthorizationResponse.Account(account = responseJson.account)

            // Comparing with true also covers a null flag, and a true flag without factors falls
            // through to null.
            responseJson.additionalFactorRequired == true &&
                    responseJson.supportedAdditionalFactors != null ->
                AuthorizationResponse.AdditionalFactorRequired(additionalFactors = responseJson.supportedAdditionalFactors)

            else -> null
        }
    }

    @ToJson
    fun toJson(
        response: AuthorizationResponse
    ):
            AuthorizationResponseJson {
        // Encode depending on the response type

        return when (response) {
            is AuthorizationResponse.Account ->
                AuthorizationResponseJson(
                    account = response.account,
                    additionalFactorRequired = null,
                    supportedAdditionalFactors = null
                )

            is AuthorizationResponse.AdditionalFactorRequired ->
                AuthorizationResponseJson(
                    account = null,
                    additionalFactorRequired = true,
                    supportedAdditionalFactors = response.additionalFactors
                )
        }
    }
}
