/*
 * toGbRoundedUp takes the ceiling over 1024³ bytes, so a single byte or gb + 1 each add a whole GB
 * while 0 stays 0; toGb keeps the fraction, giving 1.5 for gb + gb / 2.
 */
package com.telmevik.lagomvpn.extensions.bytes_to_gb

import org.junit.Assert.assertEquals
import org.junit.Test

class BytesToGbTest {
    private val gb = 1024L * 1024 * 1024

    @Test
    fun roundsAnyFractionUp() {
        assertEquals(0, 0L.toGbRoundedUp)
        assertEquals(1, 1L.toGbRoundedUp)
        assertEquals(1, gb.toGbRoundedUp)
        assertEquals(2, (gb + 1).toGbRoundedUp)
        assertEquals(5, (5 * gb).toGbRoundedUp)
        assertEquals(1.5, (gb + gb / 2).toGb(), 0.0)
    }
}
