/*
 * This is the app user handed to the launcher; a null or blank id counts as signed out.
 */
package com.telmevik.lagomvpn.online_chat_hde.core

data class SupportChatUser(
    val id: String? = null,
    val name: String? = null,
    val email: String? = null
)
