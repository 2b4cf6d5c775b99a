/*
 * Holds two Long timings for the chat UI: error banner duration and disconnect delay.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui

data class ChatUITimes(
    var errorBannerTime: Long,
    var disconnectDelay: Long
)
