/*
 * Koin module for app-wide singletons: the ContentResolver, the common activity view model, and
 * two named URL strings.
 */
package com.telmevik.lagomvpn

import android.content.ContentResolver
import android.content.Context
import com.telmevik.lagomvpn.common.CommonActivityViewModel
import org.koin.core.module.dsl.singleOf
import org.koin.core.module.dsl.viewModelOf
import org.koin.core.qualifier.named
import org.koin.dsl.module

val appModule = module {

    singleOf(::provideContentResolver)

    viewModelOf(::CommonActivityViewModel)

    // Consumers must ask for these strings by the exact qualifier name; a mismatch fails at
    // resolution time.
    single(named("baseUrl")) {
        "https://api.vpn.example/"
    }

    single(named("tgBotUrl")) {
        "https://t.me/example_vpn_bot"
    }
}

internal fun provideContentResolver(context: Context): ContentResolver {
    return context.contentResolver
}
