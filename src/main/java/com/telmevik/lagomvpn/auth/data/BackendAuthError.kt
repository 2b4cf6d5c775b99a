/*
 * Pairs an optional error detail text with an optional error code string.
 */
package com.telmevik.lagomvpn.auth.data

internal data class BackendAuthError(
    val detail: String?,
    val errorCode: String?,
)
