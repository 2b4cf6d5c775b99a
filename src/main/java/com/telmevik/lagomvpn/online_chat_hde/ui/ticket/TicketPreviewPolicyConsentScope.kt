/*
 * Supplies a PolicyConsentScope that shows consent as already given with no error, and ignores
 * toggles, while the policy options come from the view model.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.core.TicketOptions
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatViewModel

class TicketPreviewPolicyConsentScope(model: ChatViewModel): PolicyConsentScope {
    override val ui: ChatUIConfig
        get() = ChatUIConfigDefault
    /**
     * Captured once when the scope is built; every other member is a getter returning a constant.
     */
    override val options: TicketOptions = model.ticketOptions
    override val isConsented: Boolean
        get() = true
    override val unacceptedConsentError: Boolean
        get() = false
    override val onConsentAgreementChange: (Boolean) -> Unit
        get() = {}
}
