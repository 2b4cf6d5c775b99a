/*
 * Holds the platform string that AuthService methods send by default.
 */
@file:JvmName("AuthServiceKt")

package com.telmevik.lagomvpn.auth.data

val PLATFORM = "ANDROID_APP"
