/*
 * One helper that builds a view intent for the URL and starts it.
 */
package com.telmevik.lagomvpn.util.network

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log

/** Opens the link in whatever app handles it (browser, Telegram, Play Store); logs if none does. */
fun openUrl(context: Context, url: String) {
    // NEW_TASK lets a context that is not an Activity, such as the application context, start the
    // intent.
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    try {
        context.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        // Only a missing handler is caught; any other exception reaches the caller.
        Log.w("openUrl", "No app to open $url", e)
    }
}
