package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.runtime.Composable

// Default slot contents of the policy consent block.
internal object `ComposableSingletons$PolicyConcentKt` {
    /**
     * Each value is created once with the object, so the same lambda instance is reused wherever
     * this default is passed.
     */
    internal val `lambda$236130474`: @Composable PolicyConsentScope.() -> Unit = {
        TicketCheckboxDefault()
    }

    internal val `lambda$1706449605`: @Composable PolicyConsentScope.() -> Unit = {
        TicketPolicyDefault()
    }

    internal val `lambda$_1912398241`: @Composable PolicyConsentScope.() -> Unit = {
        TicketPolicyLinkDefault()
    }

    /**
     * Passes the scope's unacceptedConsentError together with the errorUnacceptedConsent text from
     * ui to ErrorMessage.
     */
    internal val `lambda$1597040710`: @Composable PolicyConsentScope.() -> Unit = {
        ErrorMessage(
            unacceptedConsentError,
            ui.texts.errorUnacceptedConsent
        )
    }

    /**
     * Receives the frame as its argument and hands it unchanged to PolicyConsentFrameDefault.
     */
    internal val `lambda$_1017393815`: @Composable PolicyConsentScope.(PolicyConsentFrame) -> Unit = {
        PolicyConsentFrameDefault(it)
    }
}
