package com.telmevik.lagomvpn.extensions

import android.os.Build

/** Android 9 (API 28) or newer. */
fun isPPlus(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P

/** Android 10 (API 29) or newer. */
fun isQPlus(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q

/** Android 13 (API 33) or newer. */
fun isTPlus(): Boolean = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
