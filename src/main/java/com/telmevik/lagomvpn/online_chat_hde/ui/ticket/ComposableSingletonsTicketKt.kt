package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import androidx.compose.runtime.Composable

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.ui.GlobalLoadingDefault
import com.telmevik.lagomvpn.online_chat_hde.ui.Header
import com.telmevik.lagomvpn.online_chat_hde.ui.HeaderScope

// Default slot contents of the ticket screen.
internal object `ComposableSingletons$TicketKt` {
    /**
     * Held once in this object, so every call that uses these defaults gets the same lambda
     * instance.
     */
    internal val `lambda$14184065`: @Composable HeaderScope.() -> Unit = {
        Header()
    }

    /**
     * The loading, wait-for-reply and staff-offline slots run in ChatUIScope rather than a
     * ticket-specific scope.
     */
    internal val `lambda$1784357660`: @Composable ChatUIScope.() -> Unit = {
        GlobalLoadingDefault()
    }

    internal val `lambda$1854398521`: @Composable ChatUIScope.() -> Unit = {
        WaitForReplyDefault()
    }

    internal val `lambda$_733767188`: @Composable ChatUIScope.() -> Unit = {
        StaffOfflineDefault()
    }

    internal val `lambda$1105031597`: @Composable NameInputScope.() -> Unit = {
        NameInputDefault()
    }

    internal val `lambda$1404852799`: @Composable EmailInputScope.() -> Unit = {
        EmailInputDefault()
    }

    internal val `lambda$_2104375431`: @Composable ContentInputScope.() -> Unit = {
        ContentInputDefault()
    }

    /**
     * Renders the whole PolicyConsent composable here, not a single default piece of it.
     */
    internal val `lambda$_519468211`: @Composable PolicyConsentScope.() -> Unit = {
        PolicyConsent()
    }

    internal val `lambda$1286841723`: @Composable TicketSendButtonScope.() -> Unit = {
        TicketSendButtonDefault()
    }

    /**
     * Unlike the other slots, this one takes the TicketFrame and forwards it to
     * TicketFrameDefault.
     */
    internal val `lambda$_1486017049`: @Composable TicketScope.(TicketFrame) -> Unit = {
        TicketFrameDefault(it)
    }
}
