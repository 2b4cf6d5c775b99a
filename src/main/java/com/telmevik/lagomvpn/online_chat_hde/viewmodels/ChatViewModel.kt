/*
 * Runs the conversation for the chat screen. Two coroutines started in init follow the socket
 * client: one mirrors its connection state into isConnected, and the other feeds every event to
 * onEvent, which updates the ChatState flow and the two message lists. The visitor's actions go
 * out as client calls. Sent text appears only when the server echoes it as a NewMessage, which
 * also drops the oldest pending text placeholder, while file uploads remove their own
 * placeholders.
 */
package com.telmevik.lagomvpn.online_chat_hde.viewmodels

import android.net.Uri
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.telmevik.lagomvpn.UploadError
import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.core.ChatOptions
import com.telmevik.lagomvpn.online_chat_hde.core.ServerOptions
import com.telmevik.lagomvpn.online_chat_hde.core.SocketClient
import com.telmevik.lagomvpn.online_chat_hde.core.TicketOptions
import com.telmevik.lagomvpn.online_chat_hde.core.TicketStatus
import com.telmevik.lagomvpn.online_chat_hde.core.UploadFailure
import com.telmevik.lagomvpn.online_chat_hde.models.ConnectionState
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.models.MessagingEvent
import com.telmevik.lagomvpn.online_chat_hde.models.StartVisitorChatData
import com.telmevik.lagomvpn.online_chat_hde.models.UserRate
import com.telmevik.lagomvpn.online_chat_hde.models.VisitorMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** The conversation: follows the socket's events into [viewState] and the message lists, and sends the visitor's. */
class ChatViewModel(
    val client: SocketClient,
    val chatOptions: ChatOptions,
    val ticketOptions: TicketOptions,
) : ViewModel() {
    private val _viewState = MutableStateFlow(ChatState())
    val viewState: StateFlow<ChatState> = _viewState
    /**
     * The buffer holds effects sent while no one collects, up to its size. receiveAsFlow hands
     * each effect to one collector only.
     */
    private val _effects = Channel<UiEffect>(Channel.BUFFERED)
    val effects: Flow<UiEffect> = _effects.receiveAsFlow()

    /** Messages the server has, oldest first. */
    val messages = mutableStateListOf<UiMessage>()
    /** The visitor's messages and uploads still on their way. */
    val loadingMessages = mutableStateListOf<UiMessage>()
    /** Upload placeholders in [loadingMessages], whose echo is handled by the upload itself. */
    private val uploads = mutableListOf<UiMessage>()

    val serverOptions: ServerOptions get() = client.serverOptions

    init {
        viewModelScope.launch {
            client.connectionState.collect { state -> _viewState.update { it.copy(isConnected = state == ConnectionState.Connected) } }
        }
        viewModelScope.launch { client.events.collect(::onEvent) }
    }

    fun connect() = client.connect()

    internal fun onEvent(event: MessagingEvent) {
        when (event) {
            is MessagingEvent.InitWidget -> {
                val data = event.response.data
                data.user?.let(ChatHDE::setUser)
                // Initialisation replaces everything: both lists are cleared before the server's
                // messages go in, and the status below is chosen from the new list.
                messages.clear()
                loadingMessages.clear()
                messages += data.chat.messages.map(::UiMessage)
                _viewState.update {
                    it.copy(
                        ticketStatus = when {
                            // Example: any messages give CHAT_ACTIVE even when the chat is not
                            // open. No messages with chatOpened false give STAFF_OFFLINE, and no
                            // messages with chatOpened true give FIRST_MESSAGE.
                            messages.isNotEmpty() -> TicketStatus.CHAT_ACTIVE
                            !data.chat.chatOpened -> TicketStatus.STAFF_OFFLINE
                            else -> TicketStatus.FIRST_MESSAGE
                        },
                        totalTickets = data.chat.totalTickets, loadedTicket = 0, staff = data.chat.staff,
                        rate = data.rate, isGlobalLoading = false, isRatingChat = false, isRatingCompleted = false,
                    )
                }
            }
            is MessagingEvent.StartChat -> {
                // The welcome line is built locally with the bot name, marked virtual, and placed
                // before the server's first message.
                val welcome = Message.Server(chatOptions.botName).apply {
                    text = chatOptions.welcomeMessage
                    isVirtual = true
                }
                messages += listOf(UiMessage(welcome), UiMessage(event.response.data))
                _viewState.update {
                    it.copy(ticketStatus = TicketStatus.CHAT_ACTIVE, totalTickets = it.totalTickets + 1, isGlobalLoading = false)
                }
            }
            is MessagingEvent.TicketCreated -> _viewState.update {
                it.copy(ticketStatus = TicketStatus.WAIT_FOR_REPLY, totalTickets = it.totalTickets + 1, isGlobalLoading = false)
            }
            is MessagingEvent.NewMessage -> {
                val message = event.response.data
                // A User echo removes the oldest pending placeholder that is not an upload; upload
                // placeholders are removed by uploadFile's coroutine instead. UiMessage does not
                // override equals, so the uploads check is by identity.
                if (message is Message.User) loadingMessages.firstOrNull { it !in uploads }?.let(loadingMessages::remove)
                messages += UiMessage(message)
                _viewState.update { it.copy(ticketStatus = TicketStatus.CHAT_ACTIVE) }
            }
            is MessagingEvent.LoadingMessage -> loadingMessages += UiMessage(
                Message.User().apply {
                    // The placeholder shows the text being sent and, for files, only their names
                    // as text attachments.
                    text = event.data.normalizedText()
                    files = event.data.files.map { file -> FileData.Text().apply { name = file.fileName } }
                },
                isLoading = true,
            )
            is MessagingEvent.PrependMessages -> {
                val earlier = event.response.data?.messages.orEmpty().onEach { it.isPrepend = true }
                // Earlier messages are flagged isPrepend and inserted at the head, so the list
                // stays oldest first, and loadedTicket counts one more batch.
                messages.addAll(0, earlier.map(::UiMessage))
                _viewState.update { it.copy(loadedTicket = it.loadedTicket + 1) }
            }
            is MessagingEvent.SetStaff -> _viewState.update { it.copy(staff = event.response.data.staff) }
            is MessagingEvent.CloseChat -> _viewState.update { it.copy(isRatingChat = true) }
            is MessagingEvent.RateSuccess -> _viewState.update {
                it.copy(isRatingChat = false, isRatingCompleted = event.data, isGlobalLoading = false)
            }
            is MessagingEvent.StartVisitorChat, is MessagingEvent.VisitorIsTyping,
            is MessagingEvent.LoadTicket, is MessagingEvent.RateChat -> Unit
        }
    }

    fun setGlobalLoading(loading: Boolean) = _viewState.update { it.copy(isGlobalLoading = loading) }

    fun startChat(data: StartVisitorChatData) = ChatHDE.startChat(data)

    fun sendMessage(text: String) {
        // Blank text, such as only spaces, is dropped without a call. The draft in messageText is
        // not changed here.
        if (text.isNotBlank()) client.sendMessage(VisitorMessage(text))
    }

    fun onMessageChange(text: String) = _viewState.update { it.copy(messageText = text) }

    fun onFilePickerExpandedChange(expanded: Boolean) = _viewState.update { it.copy(filePickerExpanded = expanded) }

    /** Uploads the file and sends it as a message; [size] is -1 when unknown and then only the server judges it. */
    fun uploadFile(uri: Uri, size: Long) {
        // Example: maxFileSizeMb 10 gives 10 × 1024 × 1024 = 10,485,760 bytes. The Long factors
        // keep the product out of Int overflow, and a size of -1 always passes this check.
        if (size > chatOptions.maxFileSizeMb * 1024L * 1024L) {
            _effects.trySend(UiEffect.ShowTopError(UploadError.FileTooLarge))
            return
        }
        val pending = UiMessage(
            Message.User().apply { files = listOf(FileData.Text().apply { name = client.displayName(uri) }) },
            isLoading = true,
        )
        // The placeholder is in both lists, so a NewMessage echo never removes it.
        loadingMessages += pending
        uploads += pending
        viewModelScope.launch {
            // runCatching also captures the upload's exceptions from the IO dispatcher. The
            // placeholder is removed before the outcome is handled, on success and failure alike.
            val result = runCatching { withContext(Dispatchers.IO) { client.upload(uri) } }
            loadingMessages.remove(pending)
            uploads.remove(pending)
            // On success the uploaded file goes out as a message with empty text. A failure that
            // is not an UploadFailure is reported as Unknown.
            result.onSuccess { client.sendMessage(VisitorMessage("", listOf(it))) }
                .onFailure { _effects.send(UiEffect.ShowTopError((it as? UploadFailure)?.error ?: UploadError.Unknown)) }
        }
    }

    fun deleteMessage(uuid: String) {
        // Only confirmed messages are searched, and every entry with that uuid is removed.
        messages.removeAll { it.message.uuid == uuid }
    }

    /**
     * Asks for the batch after those already loaded. Example: loadedTicket 0 requests 1, the
     * PrependMessages reply raises it to 1, and the next call requests 2.
     */
    fun showPrependMessages() = client.send(MessagingEvent.LoadTicket(_viewState.value.loadedTicket + 1))

    fun rateChat(rate: Int, comment: String) = client.send(MessagingEvent.RateChat(UserRate(rate, comment)))

    fun cancelRating() = _viewState.update { it.copy(isRatingChat = false) }
}
