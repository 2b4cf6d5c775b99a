/*
 * Maps any throwable to one message for the user. The two public entry points differ only in where
 * they get their strings.
 */
package com.telmevik.lagomvpn.extensions

import android.content.Context
import com.telmevik.lagomvpn.auth.data.AuthException
import com.telmevik.lagomvpn.extensions.resource_provider.ResourceProvider
import com.telmevik.resources.R
import java.io.IOException

/**
 * Text for the user: an auth error's own (already localized) message, "no internet" for a
 * network failure, the generic error otherwise.
 */
fun Throwable.toUserFriendlyMessage(resourceProvider: ResourceProvider): String =
    toUserFriendlyMessage(resourceProvider::getString)

/**
 * Same mapping, but string ids are resolved through a Context.
 */
fun Throwable.toUserFriendlyMessage(context: Context): String =
    toUserFriendlyMessage(context::getString)

/**
 * AuthException is checked first, and a null or blank message falls back to the generic error. Any
 * IOException, including its subclasses, reads as no internet.
 */
private fun Throwable.toUserFriendlyMessage(getString: (Int) -> String): String = when (this) {
    is AuthException -> message?.takeIf { it.isNotBlank() } ?: getString(R.string.error_generic)
    is IOException -> getString(R.string.no_internet)
    else -> getString(R.string.error_generic)
}
