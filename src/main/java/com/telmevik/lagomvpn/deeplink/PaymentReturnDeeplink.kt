/*
 * Holds an invoice id from a payment-return link and carries it through a Parcel as a single
 * string.
 */
package com.telmevik.lagomvpn.deeplink

import android.os.Parcel
import android.os.Parcelable

data class PaymentReturnDeeplink(
    val invoiceId: String
) : Deeplink {

    companion object CREATOR : Parcelable.Creator<PaymentReturnDeeplink> {
        /**
         * A null string read here throws, so the parcel must hold what writeToParcel wrote.
         */
        override fun createFromParcel(source: Parcel): PaymentReturnDeeplink =
            PaymentReturnDeeplink(source.readString()!!)

        override fun newArray(size: Int): Array<PaymentReturnDeeplink?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(invoiceId)
    }
}
