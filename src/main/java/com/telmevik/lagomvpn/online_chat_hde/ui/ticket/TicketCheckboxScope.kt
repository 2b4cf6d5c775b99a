package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope

/**
 * Consent checkbox state: isConsented is shown, onConsentAgreementChange receives the new value.
 */
interface TicketCheckboxScope : ChatUIScope {

    /** Function that reacts to consent change event */
    val onConsentAgreementChange: (Boolean) -> Unit

    /** Flag that indicates if the user agrees to provide personal details */
    val isConsented: Boolean
}
