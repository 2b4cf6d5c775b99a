/*
 * A rating scope plus the current rate and a callback for changing it.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

interface RateButtonsScope : RateChatScope {
    val onRateChange: (Int) -> Unit
    val rate: Int
}
