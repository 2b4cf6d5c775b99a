/*
 * Turns a URI into a link, or null when it fits no route.
 */
package com.telmevik.lagomvpn.deeplink

import android.net.Uri

interface DeeplinkParser {
    fun parse(uri: Uri): Deeplink?
}
