/*
 * What the about-app screen shows: the app version, build and user id, all as text.
 */
package com.telmevik.lagomvpn.about_app

data class AboutAppState(
    val appVersion: String,
    val appBuild: String,
    val userId: String,
)
