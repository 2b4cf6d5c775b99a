package com.telmevik.lagomvpn.online_chat_hde.di

import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatViewModel
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.TicketViewModel
import org.koin.core.module.dsl.viewModel
import org.koin.dsl.module

/** The chat screen's view models, over the client that [ChatHDE.init] set up. */
val chatSdkModule = module {
    viewModel { ChatViewModel(ChatHDE.requireClient(), ChatHDE.chatOptions, ChatHDE.ticketOptions) }
    viewModel { TicketViewModel() }
}
