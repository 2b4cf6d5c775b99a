/*
 * Extends the checkbox scope with ticket options and a flag for showing unaccepted-consent errors.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.ticket

import com.telmevik.lagomvpn.online_chat_hde.core.TicketOptions

interface PolicyConsentScope : TicketCheckboxScope {

    val options: TicketOptions

    /** Shows if unaccepted terms consent */
    val unacceptedConsentError: Boolean
}
