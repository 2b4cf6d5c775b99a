/*
 * Trims text and treats a blank string or "null" in any letter case as absent, so " Null " becomes
 * null.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

fun String?.sanitizeNullableText(): String? {
    return this
        ?.trim()
        ?.takeIf { value -> value.isNotEmpty() && !value.equals("null", ignoreCase = true) }
}

fun String?.sanitizeText(): String {
    return sanitizeNullableText().orEmpty()
}
