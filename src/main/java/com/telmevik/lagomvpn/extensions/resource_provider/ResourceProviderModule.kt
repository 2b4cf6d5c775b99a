/*
 * Binds one shared ResourceProviderImpl to ResourceProvider in Koin, which supplies its Context
 * from the container.
 */
package com.telmevik.lagomvpn.extensions.resource_provider

import org.koin.core.module.dsl.singleOf
import org.koin.dsl.bind
import org.koin.dsl.module

val resourceProviderModule = module {
    singleOf(::ResourceProviderImpl) bind ResourceProvider::class
}
