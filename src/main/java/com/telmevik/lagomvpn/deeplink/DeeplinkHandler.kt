/*
 * Takes a URI, or an intent's data URI, asks the parser for a link, and calls the callback only
 * when one results.
 */
package com.telmevik.lagomvpn.deeplink

import android.content.Intent
import android.net.Uri

object DeeplinkHandler {

    fun route(intent: Intent?, parser: DeeplinkParser, onDeeplink: (Deeplink) -> Unit) {
        // A null intent, or one without data, stops at the null check.
        route(intent?.data, parser, onDeeplink)
    }

    fun route(uri: Uri?, parser: DeeplinkParser, onDeeplink: (Deeplink) -> Unit) {
        if (uri == null) return

        val deeplink = parser.parse(uri) ?: return
        onDeeplink(deeplink)
    }

}
