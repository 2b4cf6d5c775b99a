package com.telmevik.lagomvpn.online_chat_hde

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme

/** Hosts [ChatScreen] when the app opens the chat without a navigation route of its own. */
class ChatActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { AppTheme { ChatScreen(onClose = ::finish) } }
    }
}
