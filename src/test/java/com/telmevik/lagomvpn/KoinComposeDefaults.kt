/*
 * Koin-compose caches the defaults of LocalKoinApplication and LocalKoinScope. This code reaches
 * their default holders by reflection and swaps in a Lazy that reads GlobalContext on every
 * access, so the defaults follow whichever Koin is running. Call followGlobalContext before
 * content is composed. The test's Koin only has to be started by the time a local is read.
 */
package com.telmevik.lagomvpn

import androidx.compose.runtime.CompositionLocal
import org.koin.compose.LocalKoinApplication
import org.koin.compose.LocalKoinScope
import org.koin.core.context.GlobalContext

/**
 * Koin-compose keeps the first Koin it sees as the default of its CompositionLocals for the whole
 * sandbox; this points those defaults at the Koin current when they are read, so content that
 * provides no KoinContext (MainActivity's) finds the Koin of its own test.
 */
object KoinComposeDefaults {
    fun followGlobalContext() {
        follow(LocalKoinApplication) { GlobalContext.get() }
        follow(LocalKoinScope) { GlobalContext.get().scopeRegistry.rootScope }
    }

    private fun follow(local: CompositionLocal<*>, value: () -> Any) {
        val holder = CompositionLocal::class.java.getDeclaredField("defaultValueHolder")
            .apply { isAccessible = true }.get(local)
        // The swapped-in Lazy says it is initialized and calls value() on each read, so the holder
        // never keeps one Koin.
        holder.javaClass.getDeclaredField("current\$delegate").apply { isAccessible = true }
            .set(holder, object : Lazy<Any> {
                override val value get() = value()
                override fun isInitialized() = true
            })
    }
}
