/*
 * Enumerates the seen and email-delivery states a thread can be in.
 */
package com.zentelor.android.data.models

import app.api.JsonEnumName

@JsonEnumName(name = "UNSEEN")
enum class ThreadSeenState {
    CAUGHT_UP,
    SEEN,
    EMAIL_OPENED,
    UNSEEN,
    EMAIL_DELIVERED,
    EMAIL_FAILED,
    EMAIL_SENDING,
}
