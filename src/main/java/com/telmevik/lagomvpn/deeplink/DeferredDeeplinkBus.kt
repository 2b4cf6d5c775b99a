/*
 * Queues URIs in a buffered channel until a collector reads them, and each URI reaches only one
 * collector.
 */
package com.telmevik.lagomvpn.deeplink

import android.net.Uri
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow

class DeferredDeeplinkBus {


    private val channel = Channel<Uri>(Channel.BUFFERED)

    val events: Flow<Uri> = channel.receiveAsFlow()

    fun emit(uri: Uri) {
        // trySend does not suspend, and its result is ignored when the buffer is full.
        channel.trySend(uri)
    }
}
