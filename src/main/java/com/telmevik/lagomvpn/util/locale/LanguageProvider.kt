/*
 * Contract for reporting the current language as a code string.
 */
package com.telmevik.lagomvpn.util.locale

interface LanguageProvider {
    fun getLanguageCode(): String
}
