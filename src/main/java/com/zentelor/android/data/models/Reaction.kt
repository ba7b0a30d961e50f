/*
 * Holds one reaction as six required strings, named in JSON by the @Json annotations, that can
 * also be passed through Android Parcels. writeToParcel and CREATOR must handle the fields in the
 * same order.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Reaction(
	@Json(name = "timestamp") val createdAt: String,
	@Json(name = "uuid") val uid: String,
	@Json(name = "userID") val userId: String,
	@Json(name = "threadID") val threadId: String,
	@Json(name = "contentID") val contentId: String,
	@Json(name = "emojiCode") val emojiCode: String
) : Parcelable {

	override fun describeContents(): Int = 0

	override fun writeToParcel(out: Parcel, flags: Int) = with(out) {
		writeString(createdAt)
		writeString(uid)
		writeString(userId)
		writeString(threadId)
		writeString(contentId)
		writeString(emojiCode)
	}

	companion object CREATOR : Parcelable.Creator<Reaction> {
		override fun createFromParcel(parcel: Parcel) = with(parcel) {
			// Reads by position, so this order must match writeToParcel exactly; swapping two
			// writes would silently swap field values.
			Reaction(readString(), readString(), readString(), readString(), readString(),
				readString())
		}

		override fun newArray(size: Int) = arrayOfNulls<Reaction>(size)
	}
}
