/*
 * Holds fixed composable lambdas that draw a server message or a user message by calling
 * ServerMessage or UserMessage with no arguments.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.runtime.Composable
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.ServerMessage
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.ServerMessageScope
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.UserMessage
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.UserMessageScope
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

/**
 * Because these are vals of an object, each lambda is built once and the same instance is returned
 * on every read.
 */
internal object ComposableSingletonsChatListMessagesKt {
    // Default item content for server and user messages, all arguments left at their defaults
    val serverMessage: @Composable ServerMessageScope.(UiMessage) -> Unit = {
        ServerMessage()
    }
    val userMessage: @Composable UserMessageScope.(UiMessage) -> Unit = {
        UserMessage()
    }
}
