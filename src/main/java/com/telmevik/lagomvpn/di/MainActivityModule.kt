/*
 * Registers MainEntryCoordinator as a single instance, built from its constructor with every
 * dependency resolved by Koin.
 */
package com.telmevik.lagomvpn.di

import com.telmevik.lagomvpn.main.MainEntryCoordinator
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

/**
 * What MainActivity runs at start beyond the screen's view model: the startup, payment-check and
 * deeplink coordinator (one per process, so its run-once flags hold across activity restarts).
 */
val mainActivityModule = module {
    singleOf(::MainEntryCoordinator)
}
