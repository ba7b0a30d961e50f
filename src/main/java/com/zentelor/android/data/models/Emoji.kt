/*
 * Holds one emoji record read from JSON and lets it pass between Android components as a
 * Parcelable. It is also searchable through its unified value. The secondary constructor reads
 * fields in exactly the order writeToParcel writes them, so the two must always change together.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.core.SearchableItem

@JsonClass(generateAdapter = true)
data class Emoji(
    val unified: String,
    val category: String,
    val skin_variations: Map<String, SkinVariation>?,
    val annotations: Array<String>,
    @Json(name = "short_name") val shortName: String,
    @Json(name = "android_img_src") val androidImgSrc: String,
    @Json(name = "sort_order") val sortOrder: String,
) : Parcelable, SearchableItem {
    /**
     * Set once at construction, so uid stays equal to the unified value passed in.
     */
    override val uid: String = unified

    override val searchableFields: List<String>
        get() = if (unified != null) listOf(unified) else emptyList()

    constructor(parcel: Parcel) : this(
        parcel.readString()!!,
        parcel.readString()!!,
        if (parcel.readInt() == 0) {
            null
        } else {
            parcel.readInt().let { size ->
                LinkedHashMap<String, SkinVariation>(size).apply {
                    for (index in 0 until size) {
                        put(parcel.readString()!!, SkinVariation.CREATOR.createFromParcel(parcel))
                    }
                }
            }
        },
        parcel.createStringArray()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(unified)
        parcel.writeString(category)
        // For a map with two entries this writes 1, 2, then key, variation, key, variation. A null
        // map writes only 0.
        skin_variations?.let {
            parcel.writeInt(1)
            parcel.writeInt(it.size)
            for ((key, value) in it) {
                parcel.writeString(key)
                value.writeToParcel(parcel, flags)
            }
        } ?: run {
            parcel.writeInt(0)
        }
        parcel.writeStringArray(annotations)
        parcel.writeString(shortName)
        parcel.writeString(androidImgSrc)
        parcel.writeString(sortOrder)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Emoji> {
        override fun createFromParcel(parcel: Parcel): Emoji {
            return Emoji(parcel)
        }

        override fun newArray(size: Int): Array<Emoji?> {
            return arrayOfNulls(size)
        }
    }
}
