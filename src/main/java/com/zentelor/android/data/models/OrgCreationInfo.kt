/*
 * Holds the values gathered to create an organization and lets them cross Android component
 * boundaries as a Parcelable. writeToParcel and CREATOR must keep one field order: name, email
 * list, auto-join flag, logo file id, domain.
 */
package com.zentelor.android.data.models

import android.os.Parcel
import android.os.Parcelable

data class OrgCreationInfo(var name: String = "",
                           var emails: List<String>? = null,
                           var canAtDomainAutoJoin: Boolean = false,
                           var logoFileId: String? = null,
                           var domain: String? = null) : Parcelable {

    override fun describeContents(): Int { return 0 }
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(this.name)
        out.writeStringList(this.emails)
        // The flag travels as an int, 1 or 0, and is read back as true for any nonzero value.
        out.writeInt(if (this.canAtDomainAutoJoin) 1 else 0)
        out.writeString(this.logoFileId)
        out.writeString(this.domain)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<OrgCreationInfo> = object : Parcelable.Creator<OrgCreationInfo> {
            override fun createFromParcel(parcel: Parcel): OrgCreationInfo {
                // The reads follow the exact write order; name is declared non-null, so the write
                // side never stores null there and the !! holds.
                return OrgCreationInfo(parcel.readString()!!, parcel.createStringArrayList(),
                    parcel.readInt() != 0, parcel.readString(), parcel.readString()) }

            override fun newArray(size: Int): Array<OrgCreationInfo?> { return arrayOfNulls(size) }
        }
    }
}
