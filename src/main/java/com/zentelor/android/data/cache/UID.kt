/*
 * Gives String the name UID; the alias adds no checks, so any String fits.
 */
package com.zentelor.android.data.cache

typealias UID = String
