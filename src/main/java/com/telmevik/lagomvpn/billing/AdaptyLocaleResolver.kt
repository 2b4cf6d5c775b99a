/*
 * Maps the app's current locale to one of the locale codes used for Adapty paywalls, falling back
 * to English. The locale comes first from a stored preference, then from AppCompat per-app locales
 * on T+, then from the configuration or JVM default.
 */
package com.telmevik.lagomvpn.billing

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import com.telmevik.lagomvpn.extensions.isTPlus
import java.util.Locale

const val DEFAULT_ADAPTY_LOCALE = "en"

private const val ADAPTY_LOCALE_PT_BR = "pt-br"

private const val ADAPTY_LOCALE_RU = "ru"

private const val ADAPTY_LOCALE_FR = "fr"

private const val ADAPTY_LOCALE_DE = "de"

private const val ADAPTY_LOCALE_IT = "it"

private const val ADAPTY_LOCALE_TR = "tr"

private const val ADAPTY_LOCALE_ES = "es"

fun Context.resolveAdaptyLocale(): String {
    val currentLocale = currentAppLocale()
    // Locale.US keeps lowercasing independent of the device locale, so a Turkish locale doesn't
    // turn "I" into a dotless i.
    val language = currentLocale.language.lowercase(Locale.US)
    val country = currentLocale.country.lowercase(Locale.US)

    return when {
        // Only Portuguese needs the country: pt-BR gives "pt-br", while pt-PT matches nothing and
        // falls through to "en".
        language == "pt" && country == "br" -> ADAPTY_LOCALE_PT_BR
        language == "ru" -> ADAPTY_LOCALE_RU
        language == "fr" -> ADAPTY_LOCALE_FR
        language == "de" -> ADAPTY_LOCALE_DE
        language == "it" -> ADAPTY_LOCALE_IT
        language == "tr" -> ADAPTY_LOCALE_TR
        language == "es" -> ADAPTY_LOCALE_ES
        language == "en" -> DEFAULT_ADAPTY_LOCALE
        else -> DEFAULT_ADAPTY_LOCALE
    }
}

private fun Context.currentAppLocale(): Locale {
    val storedTag = getSharedPreferences("locale_prefs", Context.MODE_PRIVATE)
        .getString("selected_locale", null)
    // A stored tag wins over the system and AppCompat settings.
    if (storedTag != null) {
        return Locale.forLanguageTag(storedTag)
    }

    if (isTPlus()) {
        val appLocales = AppCompatDelegate.getApplicationLocales()
        if (!appLocales.isEmpty) {
            appLocales[0]?.let { return it }
        }
    }

    // The first configuration locale is used, with the JVM default if it is null.
    return resources.configuration.locales[0] ?: Locale.getDefault()
}
