package com.telmevik.lagomvpn.online_chat_hde.core

/**
 * Defines supported button behavior types.
 */
object ButtonTypes {
    const val TEXT = "text"
    const val HASH = "hash"
    /**
     * The stored value is "href", not "url". Compare against the constant, not its name.
     */
    const val URL = "href"
}
