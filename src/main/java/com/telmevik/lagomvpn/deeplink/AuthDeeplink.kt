/*
 * Carries a login and code from an auth link through a Parcel, writing and reading both strings in
 * the same order.
 */
package com.telmevik.lagomvpn.deeplink

import android.os.Parcel
import android.os.Parcelable

data class AuthDeeplink(
    val login: String,
    val code: String
) : Deeplink {

    companion object CREATOR : Parcelable.Creator<AuthDeeplink> {
        /**
         * Fields are read in the order writeToParcel wrote them, and a null string here throws.
         */
        override fun createFromParcel(source: Parcel): AuthDeeplink = AuthDeeplink(
            login = source.readString()!!,
            code = source.readString()!!
        )

        override fun newArray(size: Int): Array<AuthDeeplink?> = arrayOfNulls(size)
    }

    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(login)
        dest.writeString(code)
    }
}
