/*
 * Collects the chat storage name and its entry keys as compile-time constants, so each entry is
 * read and written under one spelling.
 */
package com.telmevik.lagomvpn.online_chat_hde.core

/**
 * Storage keys.
 */
object StorageKeys {
    const val STORAGE_NAME = "chatData"
    const val START_CHAT_DATA = "startChatDatta"
    const val VISITOR_DATA = "visitorData"
    const val STAFF_DATA = "staffData"
    const val CHAT_BUTTONS = "chatButtons"
    const val MESSAGE_QUEUE = "messageQueue"
    const val SHOW_WELCOME = "showWelcome"
}
