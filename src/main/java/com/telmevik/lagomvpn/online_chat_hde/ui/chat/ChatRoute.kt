/*
 * Shows the support chat screen: it collects the chat view model's state and one-off effects, and
 * either shows the live chat or hands off to the ticket screen, based on ticket status. Messages
 * and loading placeholders are merged into one reversed list. Remembered first and last message
 * keys detect whether messages arrived at one end or older ones were loaded at the other. A scroll
 * anchor, captured continuously from the list state, is restored when a new message lands so the
 * view stays where the user was.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telmevik.lagomvpn.UploadError
import com.telmevik.lagomvpn.online_chat_hde.core.TicketStatus
import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.GlobalLoadingDefault
import com.telmevik.lagomvpn.online_chat_hde.ui.Header
import com.telmevik.lagomvpn.online_chat_hde.ui.ticket.TicketHost
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatState
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatViewModel
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.TicketViewModel
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiEffect
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Entry composable. The callbacks default to no-ops, so a caller passes only the ones it handles.
 */
@Composable
fun ChatRoute(
    ui: ChatUIConfig,
    chatViewModel: ChatViewModel,
    ticketViewModel: TicketViewModel,
    onClickClose: () -> Unit = {},
    onClickSend: (String) -> Unit = {},
    onClickFile: (FileData.Text) -> Unit = {},
    onClickImage: (FileData.Image) -> Unit = {},
    onMessageTyping: (String) -> Unit = {},
    onClickChatButton: (ChatButton) -> Unit = {},
) {
    val viewState by chatViewModel.viewState.collectAsStateWithLifecycle()
    var topError by remember { mutableStateOf<UploadError?>(null) }
    // Starts once for as long as this composable stays in the composition. Only ShowTopError
    // effects are used; all other effects are dropped here.
    LaunchedEffect(Unit) {
        chatViewModel.effects.collect { effect ->
            if (effect is UiEffect.ShowTopError) topError = effect.error
        }
    }

    val messages by remember {
        // asReversed returns a reversed view rather than a copy, and loading placeholders come
        // after the real messages before the reversal.
        derivedStateOf { (chatViewModel.messages + chatViewModel.loadingMessages).asReversed() }
    }
    // The lambda gives the last index, so 5 messages give 4, and an empty list gives 0 instead of
    // -1.
    val listState = rememberChatListState(Unit) { (messages.size - 1).coerceAtLeast(0) }
    var lastAnchor by remember { mutableStateOf<Anchor?>(null) }
    // Keys are null when the list is empty, and the checks below treat null as no change.
    val firstKey = messages.firstOrNull()?.message?.uuid
    val lastKey = messages.lastOrNull()?.message?.uuid
    // These hold the keys from the previous pass of the effect below, and start equal to the
    // current ones.
    var prevFirstKey by remember { mutableStateOf(firstKey) }
    var prevLastKey by remember { mutableStateOf(lastKey) }

    // Возвращение позиции списка
    LaunchedEffect(messages.size, firstKey, lastKey) {
        // True only when a last key existed before and now differs, so the first load, where the
        // previous key is null, does not count as a new message.
        val newBottom = prevLastKey != null && lastKey != null && lastKey != prevLastKey
        val prepended = prevFirstKey != null && firstKey != null && firstKey != prevFirstKey

        // newBottom is checked first, so when both ends change in the same pass, the anchor
        // restore wins over scrolling to the top.
        when {
            // Пришло новое сообщение → вернуть как юзер видел до авто-скролла
            newBottom -> lastAnchor?.let { listState.restoreAnchor(it) }
            // Подгрузили старые → держим по самому верху
            prepended -> listState.scrollToItem(0)
            // иначе ничего не делаем
        }

        // Updated after the comparison, so the next pass compares against this one.
        prevFirstKey = firstKey
        prevLastKey = lastKey
    }

    LaunchedEffect(listState) {
        // Re-reads the anchor whenever the list's scroll state changes, and distinctUntilChanged
        // skips reassigning an equal anchor.
        snapshotFlow { listState.captureAnchor() }
            .distinctUntilChanged()
            .collect { lastAnchor = it }
    }

    // Only CHAT_ACTIVE shows the chat itself, and every other status goes to the ticket host.
    when (viewState.ticketStatus) {
        TicketStatus.CHAT_ACTIVE -> ChatContent(
            ui,
            chatViewModel,
            listState,
            messages,
            viewState,
            topError,
            { topError = null },
            onClickClose,
            onClickSend,
            onClickFile,
            onClickImage,
            onMessageTyping,
            onClickChatButton
        )
        else -> TicketHost(ui, ticketViewModel, viewState, { startData ->
            chatViewModel.setGlobalLoading(true)
            // The loading flag is set before the chat starts, so the screen shows the spinner
            // until state changes.
            chatViewModel.startChat(startData)
        }, onClickClose, ComposableSingletonsChatRouteKt.ticketContent)
    }
}

@Composable
private fun ChatContent(
    config: ChatUIConfig,
    model: ChatViewModel,
    listState: LazyListState,
    messages: List<UiMessage>,
    chatState: ChatState,
    topError: UploadError?,
    onHideError: () -> Unit,
    onClickClose: () -> Unit,
    onClickSend: (String) -> Unit,
    onClickFile: (FileData.Text) -> Unit,
    onClickImage: (FileData.Image) -> Unit,
    onMessageTyping: (String) -> Unit,
    onClickChatButton: (ChatButton) -> Unit,
) {
    // When there is no error the text is empty. The banner's visibility comes from topError !=
    // null, not from this text.
    val errorText = when (topError) {
        is UploadError.FileTooLarge -> config.texts.errorFileTooLarge
        is UploadError.Unknown -> config.texts.errorUpload
        else -> ""
    }

    // Example: with 3 tickets, loadedTicket 1 passes (1 < 2) and loadedTicket 2 fails. A single
    // ticket or a lost connection hides the button.
    val canPrepend = chatState.totalTickets > 1 && chatState.loadedTicket < chatState.totalTickets - 1 && chatState.isConnected
    val rate = chatState.rate

    // Rebuilt only when rate changes, and config and model are captured from the composition that
    // built it.
    val rateConf = remember(rate) {
        object: RateChatScope {
            override val ui: ChatUIConfig = config
            override val maxRateCommentLength: Int = model.chatOptions.maxRateCommentLength
            /**
             * The fallbacks "" and 0 apply only when rate is null, and RateChat is shown only when
             * rate is non-null.
             */
            override val format: String = rate?.template ?: ""
            override val maxRate: Int = rate?.maxScore ?: 0
            override val onSubmit: (rating: Int, comment: String) -> Unit = model::rateChat
            override val onCancel: () -> Unit = model::cancelRating
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(config.colors.background),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Header(config, chatState.staff, onClickClose)
        // Precedence: global loading, then the rating form, then rating completed, then the normal
        // chat.
        when {
            chatState.isGlobalLoading -> GlobalLoadingDefault(config)
            chatState.isRatingChat && chatState.rate != null -> rateConf.RateChat()
            chatState.isRatingCompleted -> rateConf.RateCompleted()
            else -> {
                ErrorBannerDefault(config, errorText, topError != null, onHideError)
                if (canPrepend) PrependMessagesButtonDefault(config, model::showPrependMessages)

                // weight(1f) lets the list fill the height left between the banner or button above
                // and the footer below.
                Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
                    ChatListMessages(
                        config,
                        messages,
                        listState,
                        model.serverOptions,
                        onClickFile,
                        onClickImage,
                        onClickChatButton,
                        model::deleteMessage
                    )
                }

                ChatFooterDefault(
                    Modifier,
                    config,
                    chatState.isConnected,
                    chatState.messageText,
                    {
                        // The view model gets the new text first, then the caller's typing
                        // callback receives it.
                        model.onMessageChange(it)
                        onMessageTyping(it)
                    },
                    model::onFilePickerExpandedChange,
                    onClickSend
                )

                // Its expanded state comes from chatState and is changed through the view model. A
                // picked file is uploaded with its uri and size.
                FilePickerBottom(
                    chatState.filePickerExpanded,
                    model::onFilePickerExpandedChange
                ) { uri, size ->
                    model.uploadFile(uri, size)
                }
            }
        }

    }
}
