/*
 * Keeps the default slot contents of the ticket screen as lambdas on a single object, so each
 * default is one shared instance. Each lambda only calls its matching default composable, and each
 * receiver type sets which scope that composable runs in.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.runtime.Composable

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.ui.GlobalLoadingDefault
import com.telmevik.lagomvpn.online_chat_hde.ui.Header
import com.telmevik.lagomvpn.online_chat_hde.ui.HeaderScope

// Default slot contents of the ticket screen.
internal object ComposableSingletonsTicketKt {
    internal val header: @Composable HeaderScope.() -> Unit = {
        Header()
    }

    /**
     * The loading, wait-for-reply and staff-offline defaults run in ChatUIScope rather than a
     * ticket-specific scope.
     */
    internal val globalLoading: @Composable ChatUIScope.() -> Unit = {
        GlobalLoadingDefault()
    }

    internal val waitForReply: @Composable ChatUIScope.() -> Unit = {
        WaitForReplyDefault()
    }

    internal val staffOffline: @Composable ChatUIScope.() -> Unit = {
        StaffOfflineDefault()
    }

    /**
     * The three input slots each get their own scope type: NameInputScope, EmailInputScope and
     * ContentInputScope.
     */
    internal val nameInput: @Composable NameInputScope.() -> Unit = {
        NameInputDefault()
    }

    internal val emailInput: @Composable EmailInputScope.() -> Unit = {
        EmailInputDefault()
    }

    internal val contentInput: @Composable ContentInputScope.() -> Unit = {
        ContentInputDefault()
    }

    internal val policyConsent: @Composable PolicyConsentScope.() -> Unit = {
        PolicyConsent()
    }

    internal val sendButton: @Composable TicketSendButtonScope.() -> Unit = {
        TicketSendButtonDefault()
    }

    /**
     * This is the only ticket slot that takes an argument: it forwards the TicketFrame it receives
     * to TicketFrameDefault.
     */
    internal val ticketFrame: @Composable TicketScope.(TicketFrame) -> Unit = {
        TicketFrameDefault(it)
    }
}
