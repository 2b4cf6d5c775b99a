/*
 * Holds one language choice as its code, native name and flag code.
 */
package com.telmevik.lagomvpn.settings

internal data class LanguageOption(
    val code: String,
    val nativeName: String,
    val flagCode: String,
)
