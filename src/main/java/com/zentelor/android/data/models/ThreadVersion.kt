/*
 * Holds one thread version together with its Moshi JSON key mappings, and makes it Parcelable so
 * it can be passed through a Parcel. The order of fields written in writeToParcel is the order
 * createFromParcel reads them back.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import app.core.TimeFormatKt.parseIsoTimestamp
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// A version/snapshot for a thread at a specific time
@JsonClass(generateAdapter = true)
data class ThreadVersion(
    val uid: String,
    @Json(name = "actorID") val actorId: String,
    @Json(name = "restoredFromID") val restoredFromId: String?,
    @Json(name = "contentID") val contentId: String,
    val title: String,
    val createdAt: String,
) : Parcelable {

    /**
     * Parsed again from createdAt on every access; nothing is cached.
     */
    val createdAtMs: Long
        get() = parseIsoTimestamp(createdAt)

    override fun describeContents() = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uid)
        out.writeString(actorId)
        out.writeString(restoredFromId)
        out.writeString(contentId)
        out.writeString(title)
        out.writeString(createdAt)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<ThreadVersion> {
            // Reads fields in exactly the order written above; every field except restoredFromId
            // is force-unwrapped, so a null in any of them throws.
            override fun createFromParcel(parcel: Parcel) = ThreadVersion(
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString(),
                parcel.readString()!!,
                parcel.readString()!!,
                parcel.readString()!!,
            )
            override fun newArray(size: Int) = arrayOfNulls<ThreadVersion>(size)
        }
    }
}
