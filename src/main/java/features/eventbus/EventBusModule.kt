/*
 * Koin module that registers the app's single ProAccessEventBus.
 */
package features.eventbus

import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module

val eventBusModule = module {
    // One bus for every presenter and billing screen, so a trigger reaches all collectors.
    singleOf(::ProAccessEventBus)
}
