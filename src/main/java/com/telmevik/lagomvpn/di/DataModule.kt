/*
 * Registers the app's local storage with Koin: the database, session state, launch tracker and
 * preference stores, each as a single instance.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.data.AppLaunchTracker
import com.telmevik.lagomvpn.data.SessionState
import com.telmevik.lagomvpn.data.db.AppDatabase
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.data.prefs.PaymentStore
import com.telmevik.lagomvpn.data.prefs.PromoBannerPrefsStore
import com.telmevik.lagomvpn.data.prefs.RafflePrefsStore
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.data.prefs.SupportContactStore
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import org.koin.android.ext.koin.androidContext
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * The database and the preference stores, one instance each: the stores cache their values in
 * memory, so two instances of one store would drift apart. TokenStorage is in networkModule.
 */
val dataModule = module {
    // AppDatabase.create needs the application context, which Koin supplies through
    // androidContext.
    single { AppDatabase.create(androidContext()) }
    // singleOf builds each class from its constructor and resolves every parameter from the graph.
    singleOf(::SessionState)
    singleOf(::AppLaunchTracker)
    singleOf(::UserPreferencesStore)
    singleOf(::OnboardingPrefsStore)
    singleOf(::PaymentStore)
    singleOf(::RegionPreferencesStore)
    singleOf(::PromoBannerPrefsStore)
    singleOf(::RafflePrefsStore)
    singleOf(::SupportContactStore)
    // This entry takes an explicit definition object instead of a constructor reference.
    single(definition = PurchaseAnalyticsStoreDefinition())
}
