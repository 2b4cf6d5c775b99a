/*
 * Checks that the whole string matches Android's built-in email address pattern.
 */
package com.telmevik.lagomvpn.util

import android.util.Patterns

fun isValidEmail(email: String): Boolean {
    return Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
