/*
 * Singleton link with no data that parcels as one placeholder int and unparcels back to this same
 * object.
 */
package com.telmevik.lagomvpn.deeplink

import android.os.Parcel
import android.os.Parcelable

object SubscriptionPromoDeeplink : Deeplink {

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(1)
    }

    @JvmField
    val CREATOR = object : Parcelable.Creator<SubscriptionPromoDeeplink> {
        override fun createFromParcel(source: Parcel): SubscriptionPromoDeeplink {
            source.readInt()
            return SubscriptionPromoDeeplink
        }

        override fun newArray(size: Int): Array<SubscriptionPromoDeeplink?> = arrayOfNulls(size)
    }
}
