/*
 * Builds the policy consent section from five replaceable composable slots. The four content slots
 * are wrapped into a PolicyConsentFrame whose lambdas call them with this scope as receiver, and
 * the frame slot then arranges those parts.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
public fun PolicyConsentScope.PolicyConsent(
    checkbox: @Composable PolicyConsentScope.() -> Unit = ComposableSingletonsPolicyConcentKt.consentCheckbox,
    ticketPolicy: @Composable PolicyConsentScope.() -> Unit = ComposableSingletonsPolicyConcentKt.policyText,
    ticketPolicyLink: @Composable PolicyConsentScope.() -> Unit = ComposableSingletonsPolicyConcentKt.policyLink,
    errorMessage: @Composable PolicyConsentScope.() -> Unit = ComposableSingletonsPolicyConcentKt.consentErrorMessage,
    frame: @Composable PolicyConsentScope.(frame: PolicyConsentFrame) -> Unit = ComposableSingletonsPolicyConcentKt.consentFrame
) {
    // The object is rebuilt only when isConsented or unacceptedConsentError changes; passing a new
    // slot lambda alone keeps the earlier object.
    val frameObject = remember(isConsented, unacceptedConsentError) {
        object : PolicyConsentFrame {
            override val checkbox: @Composable () -> Unit = { checkbox(this@PolicyConsent) }

            override val ticketPolicy: @Composable () -> Unit = { ticketPolicy(this@PolicyConsent) }

            override val ticketPolicyLink: @Composable () -> Unit = { ticketPolicyLink(this@PolicyConsent) }

            override val errorMessage: @Composable () -> Unit = { errorMessage(this@PolicyConsent) }
        }
    }
    // The layout slot gets this scope as receiver plus the bound parts.
    frame(frameObject)
}
