/*
 * Carries the contentID of a draft reported as deleted.
 */
package com.zentelor.android.data.models

data class DraftWasDeleted(val contentID: String)
