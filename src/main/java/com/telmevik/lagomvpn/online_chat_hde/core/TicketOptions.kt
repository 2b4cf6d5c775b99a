package com.telmevik.lagomvpn.online_chat_hde.core

/**
 * Which fields of the pre-chat form must be filled; the message is always required and a given email must
 * be well formed. consentLink is the page the consent line opens.
 */
class TicketOptions(
    val nameRequired: Boolean = false,
    val emailRequired: Boolean = false,
    val consentRequired: Boolean = false,
    val consentLink: String? = null,
)
