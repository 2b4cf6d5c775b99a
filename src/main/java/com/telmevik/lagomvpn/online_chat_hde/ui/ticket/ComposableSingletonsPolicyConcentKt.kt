/*
 * Keeps the default slot contents of the policy consent block as lambdas on a single object, so
 * every caller shares one instance of each; all five run with a PolicyConsentScope receiver.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.runtime.Composable

// Default slot contents of the policy consent block.
internal object ComposableSingletonsPolicyConcentKt {
    internal val consentCheckbox: @Composable PolicyConsentScope.() -> Unit = {
        TicketCheckboxDefault()
    }

    internal val policyText: @Composable PolicyConsentScope.() -> Unit = {
        TicketPolicyDefault()
    }

    internal val policyLink: @Composable PolicyConsentScope.() -> Unit = {
        TicketPolicyLinkDefault()
    }

    /**
     * Pairs unacceptedConsentError with the errorUnacceptedConsent text and hands both to
     * ErrorMessage.
     */
    internal val consentErrorMessage: @Composable PolicyConsentScope.() -> Unit = {
        ErrorMessage(
            unacceptedConsentError,
            ui.texts.errorUnacceptedConsent
        )
    }

    /**
     * Unlike the other slots, it takes a PolicyConsentFrame argument and passes it unchanged to
     * PolicyConsentFrameDefault.
     */
    internal val consentFrame: @Composable PolicyConsentScope.(PolicyConsentFrame) -> Unit = {
        PolicyConsentFrameDefault(it)
    }
}
