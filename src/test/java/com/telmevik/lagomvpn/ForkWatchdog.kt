/*
 * Ends a test JVM whose run outlives a fixed limit, after writing every thread's stack to stderr.
 */
package com.telmevik.lagomvpn

import org.junit.runner.Description
import org.junit.runner.notification.RunListener

/**
 * Surefire's listener in each test JVM (one a test class): a class still running after nine
 * minutes prints every thread's stack and ends its JVM, which fails the run. Surefire's own fork
 * timeout ends only the shell that starts the JVM here, which leaves a hung JVM running.
 */
class ForkWatchdog : RunListener() {
    override fun testRunStarted(description: Description?) {
        // One watchdog per run, started at its beginning. It is a daemon thread, so a run that
        // finishes in time exits without waiting for it.
        Thread {
            Thread.sleep(LIMIT_MS)
            System.err.println("[watchdog] a test class still running after ${LIMIT_MS / 1000} s; threads:")
            Thread.getAllStackTraces().forEach { (thread, stack) ->
                System.err.println("\"${thread.name}\" ${thread.state}\n" + stack.joinToString("\n") { "    at $it" })
            }
            System.err.flush()
            Thread.sleep(2_000) // surefire sends the output on from a thread of its own
            // halt skips shutdown hooks, which a hung test could block, and exits with status 3.
            Runtime.getRuntime().halt(HUNG)
        }.apply { isDaemon = true; name = "fork-watchdog" }.start()
    }

    private companion object {
        /**
         * 540 s is nine minutes.
         */
        const val LIMIT_MS = 540_000L
        const val HUNG = 3
    }
}
