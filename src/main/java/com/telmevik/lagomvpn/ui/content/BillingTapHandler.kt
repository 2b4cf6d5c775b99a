/*
 * Wraps the billing callback as a function object that simply runs it.
 */
package com.telmevik.lagomvpn.ui.content

internal class BillingTapHandler(
    private val handleBillingTap: () -> Unit
) : () -> Unit {
    override fun invoke() {
        handleBillingTap()
    }
}
