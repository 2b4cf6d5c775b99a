/*
 * Adapts the view model's onNavigateFromOnboarding into a no-argument callback; each invocation
 * calls it once.
 */
package com.telmevik.lagomvpn

import com.telmevik.lagomvpn.common.CommonActivityViewModel

internal class NavigateFromOnboardingReference(
    private val receiver: CommonActivityViewModel,
) : Function0<Unit> {
    override fun invoke() {
        receiver.onNavigateFromOnboarding()
    }
}
