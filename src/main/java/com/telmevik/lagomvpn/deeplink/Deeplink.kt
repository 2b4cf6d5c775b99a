/*
 * Marks every link type as a Parcelable value.
 */
package com.telmevik.lagomvpn.deeplink

import android.os.Parcelable

interface Deeplink : Parcelable
