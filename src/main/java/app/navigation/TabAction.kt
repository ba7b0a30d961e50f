/*
 * Back-stack entries that can be written to a Bundle as Parcelables: a ControllerPush singleton,
 * and TabSwitch carrying the tab index to return to.
 */
package app.navigation

import android.os.Parcel
import android.os.Parcelable

internal sealed class TabAction : Parcelable {
    object ControllerPush : TabAction() {
        override fun describeContents(): Int {
            return 0
        }
        override fun toString(): String {
            return "ControllerPush"
        }
        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ControllerPush> = object : Parcelable.Creator<ControllerPush> {
            override fun createFromParcel(parcel: Parcel): ControllerPush {
                // The placeholder written by writeToParcel is read and dropped so the parcel
                // position stays in step; every read yields the singleton.
                parcel.readInt()
                return ControllerPush
            }

            override fun newArray(size: Int): Array<ControllerPush?> {
                return arrayOfNulls(size)
            }
        }
    }

    class TabSwitch(val index: Int) : TabAction() {
        override fun toString(): String {
            return "TabSwitch{$index}"
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(out: Parcel, flags: Int) {
            out.writeInt(index)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TabSwitch> = object : Parcelable.Creator<TabSwitch> {
                override fun createFromParcel(parcel: Parcel): TabSwitch {
                    return TabSwitch(parcel.readInt())
                }

                override fun newArray(size: Int): Array<TabSwitch?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
