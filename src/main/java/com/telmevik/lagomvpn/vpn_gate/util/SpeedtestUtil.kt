/*
 * Measures TCP connect latency to a host and port in milliseconds as the median of three parallel
 * attempts on the IO dispatcher, or -1 when every attempt fails.
 */
package com.telmevik.lagomvpn.vpn_gate.util

import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext

suspend fun tcping(host: String, port: Int): Long = withContext(Dispatchers.IO) {
    coroutineScope {
        val results = List(3) {
            async {
                runCatching { socketConnectTime(host, port) }.getOrNull()
            }
        }.awaitAll().filterNotNull().sorted()

        // Middle index of the sorted successes: three results pick the middle one, two pick the
        // slower, one is used as is.
        if (results.isEmpty()) -1L else results[results.size / 2]
    }
}

@Throws(IOException::class)
private fun socketConnectTime(host: String, port: Int): Long {
    val socket = Socket()
    val beginTimestamp = System.nanoTime()
    try {
        // An attempt that takes longer than 1000 ms throws, and tcping counts it as a failure.
        socket.connect(InetSocketAddress(host, port), 1000)
        // Integer division truncates, so 2,500,000 ns reads as 2 ms.
        return (System.nanoTime() - beginTimestamp) / 1000000 // ns -> ms
    } finally {
        try {
            socket.close()
        } catch (e: IOException) {
            // close failures are ignored
        }
    }
}
