/*
 * Singleton link with no data that writes one placeholder int, and whose creator reads it back and
 * returns the same object.
 */
package com.telmevik.lagomvpn.deeplink

import android.os.Parcel
import android.os.Parcelable

data object ReloadDeeplink : Deeplink {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<ReloadDeeplink> {
        override fun createFromParcel(source: Parcel): ReloadDeeplink {
            // Consuming the int keeps the parcel position in step with writeToParcel.
            source.readInt()
            return ReloadDeeplink
        }

        override fun newArray(size: Int): Array<ReloadDeeplink?> = arrayOfNulls(size)
    }
}
