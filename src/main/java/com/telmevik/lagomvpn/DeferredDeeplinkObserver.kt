package com.telmevik.lagomvpn

internal class DeferredDeeplinkObserver(
    private val activity: MainActivity,
) {

    suspend fun observe() {
        // Suspends while the collection runs, routing each URI emitted on the activity's deferred
        // deeplink bus to processUri with false.
        activity.deferredDeeplinkBus.events.collect { uri ->
            activity.processUri(false, uri)
        }
    }
}
