package com.telmevik.lagomvpn.util.locale

import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import java.util.Locale

class LanguageProviderImpl(
    private val context: Context,
) : LanguageProvider {

    private companion object {
        const val LOCALE_PREFS = "locale_prefs"
        const val KEY_SELECTED_LOCALE = "selected_locale"
        const val DEFAULT_LANGUAGE = "en"
    }

    /**
     * Locale.US keeps lowercasing independent of the device locale. An empty language, such as
     * from Locale.ROOT, becomes "en".
     */
    override fun getLanguageCode(): String =
        currentAppLocale().language.lowercase(Locale.US).ifEmpty { DEFAULT_LANGUAGE }

    /**
     * Resolves the active app locale using a three-tier fallback:
     * 1. SharedPreferences — the locale saved under the selected-locale key.
     * 2. AppCompatDelegate.getApplicationLocales() — the per-app locale.
     * 3. Configuration locale list, then the JVM default locale.
     */
    private fun currentAppLocale(): Locale {
        val prefs = context.getSharedPreferences(LOCALE_PREFS, Context.MODE_PRIVATE)
        val saved = prefs.getString(KEY_SELECTED_LOCALE, null)
        if (!saved.isNullOrEmpty()) {
            // A malformed tag gives an empty language, which getLanguageCode maps to the default.
            return Locale.forLanguageTag(saved)
        }

        val appLocales = AppCompatDelegate.getApplicationLocales()
        // An empty application locale list yields null at index 0, so control falls through.
        appLocales[0]?.let { return it }

        return context.resources.configuration.locales.get(0) ?: Locale.getDefault()
    }
}
