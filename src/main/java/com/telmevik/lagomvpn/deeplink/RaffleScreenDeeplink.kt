/*
 * Carries an optional slug from a raffle_screen link through a Parcel, where a null slug stays
 * null across writeString and readString.
 */
package com.telmevik.lagomvpn.deeplink

import android.os.Parcel
import android.os.Parcelable

data class RaffleScreenDeeplink(val slug: String?) : Deeplink {
    override fun describeContents(): Int = 0
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(slug)
    }

    companion object CREATOR : Parcelable.Creator<RaffleScreenDeeplink> {
        override fun createFromParcel(parcel: Parcel) =
            RaffleScreenDeeplink(parcel.readString())

        override fun newArray(size: Int) = arrayOfNulls<RaffleScreenDeeplink>(size)
    }
}
