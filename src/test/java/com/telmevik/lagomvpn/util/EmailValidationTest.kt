/*
 * Checks that isValidEmail accepts a whole address and rejects four near misses: empty, no domain,
 * no at-sign, and surrounding spaces, which are refused rather than trimmed.
 */
package com.telmevik.lagomvpn.util

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // a rule test: no app start needed
class EmailValidationTest {
    @Test
    fun acceptsOnlyAWholeAddress() {
        assertTrue(isValidEmail("user@example.com"))
        assertFalse(isValidEmail(""))
        assertFalse(isValidEmail("user@"))
        assertFalse(isValidEmail("user.example.com"))
        assertFalse(isValidEmail(" user@example.com "))
    }
}
