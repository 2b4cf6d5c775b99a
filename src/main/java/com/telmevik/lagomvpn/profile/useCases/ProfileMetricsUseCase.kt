/*
 * Declares the profile screen's analytics logging calls on top of the shared MetricsUseCase
 * contract.
 */
package com.telmevik.lagomvpn.profile.useCases

import com.telmevik.lagomvpn.analytics.domain.usecases.MetricsUseCase

interface ProfileMetricsUseCase : MetricsUseCase {
    fun logScreenAppear(isAuthorized: Boolean, sub: String)
    fun logLogoutButtonTap(sub: String)
    fun logShareInputButtonTap()
    fun logShareButtonTap()
    /**
     * Callers that omit screen log profile.
     */
    fun logOfferwallButtonTap(screen: String = "profile")
    fun logFaqProButtonTap()
    fun webClickOutButtonTap(screen: String)
}
