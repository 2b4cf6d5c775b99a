/*
 * Contract for switching the app's language from a language code string.
 */
package com.telmevik.lagomvpn.util

interface LocaleManager {
    fun setAppLocale(languageCode: String)
}
