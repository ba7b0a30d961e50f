/*
 * Enumerates four progress states: not started, in progress, complete, and error.
 */
package com.zentelor.android.data.models

enum class Status {
    NOT_STARTED,
    IN_PROGRESS,
    COMPLETE,
    ERROR,
}
