/*
 * Holds the uid returned after creating content; uid may be null.
 */
package com.zentelor.android.data.models

data class CreateContentResponse(val uid: String?)
