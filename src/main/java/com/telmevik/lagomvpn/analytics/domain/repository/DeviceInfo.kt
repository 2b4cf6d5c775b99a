/*
 * Joins the android.os.Build brand and model with a space, rebuilt on each read.
 */
package com.telmevik.lagomvpn.analytics.domain.repository

import android.os.Build

object DeviceInfo {

    val deviceModel get() = "${Build.BRAND} ${Build.MODEL}"

}
