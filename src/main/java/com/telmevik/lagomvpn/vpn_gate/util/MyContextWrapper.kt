/*
 * Builds a context whose resources resolve in a given locale, copying the current configuration so
 * that only the locale changes.
 */
package com.telmevik.lagomvpn.vpn_gate.util

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import java.util.Locale

object MyContextWrapper {
    /** A context whose resources resolve in [locale]. */
    fun wrap(context: Context, locale: Locale): ContextWrapper {
        val configuration = Configuration(context.resources.configuration)
        configuration.setLocale(locale)
        return ContextWrapper(context.createConfigurationContext(configuration))
    }
}
