/*
 * Dispatches each LoginAction received from a flow to the matching navigation callback given at
 * construction, so collecting the login action flow drives screen navigation.
 */
package com.telmevik.lagomvpn.onboarding.ui

import com.telmevik.lagomvpn.onboarding.viewmodel.LoginAction
import kotlinx.coroutines.flow.FlowCollector

internal class LoginActionCollector(
    private val onNavigateBack: () -> Unit,
    private val onNavigateToMain: () -> Unit
) : FlowCollector<LoginAction> {
    /**
     * The callback runs directly on the collecting coroutine, and the next value is not taken
     * until it returns.
     */
    override suspend fun emit(value: LoginAction) {
        when (value) {
            LoginAction.NavigateBack -> onNavigateBack()
            LoginAction.NavigateToMain -> onNavigateToMain()
        }
    }
}
