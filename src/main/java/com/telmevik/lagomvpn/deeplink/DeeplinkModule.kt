/*
 * Registers the deep-link parser and the deferred deep-link bus as singletons in Koin.
 */
package com.telmevik.lagomvpn.deeplink

import org.koin.dsl.module

/**
 * MainActivity injects the parser as DeeplinkParserImpl; the bus is one per process so Adjust's
 * deferred links reach the activity that collects them.
 */
val deeplinkModule = module {
    single { DeeplinkParserImpl() }
    single { DeferredDeeplinkBus() }
}
