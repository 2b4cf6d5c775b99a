package com.telmevik.lagomvpn.online_chat_hde.core

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import androidx.core.content.edit
import com.telmevik.lagomvpn.online_chat_hde.ChatActivity
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.models.MessagingEvent
import com.telmevik.lagomvpn.online_chat_hde.models.StartVisitorChatData
import com.telmevik.lagomvpn.online_chat_hde.models.UserData
import com.telmevik.lagomvpn.online_chat_hde.models.VisitorMessage
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatViewModel
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.TicketViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import org.json.JSONObject

/** What the chat keeps between starts, in the prefs [StorageKeys.STORAGE_NAME]. */
class SavedData(private val prefs: SharedPreferences) {
    var userData: UserData?
        get() = prefs.getString(StorageKeys.VISITOR_DATA, null)?.let { runCatching { UserData.fromJson(JSONObject(it)) }.getOrNull() }
        set(value) = prefs.edit { putString(StorageKeys.VISITOR_DATA, value?.toJson()?.toString()) }
}

/** The chat SDK's entry point: set up once, then shared by the chat screen, its view models and the app. */
object ChatHDE {
    private var client: SocketClient? = null
    private var prefs: SharedPreferences? = null
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private val unreadCount = MutableStateFlow(0)
    private var startVisitorChatAction: ((StartVisitorChatData) -> Unit)? = null
    private var lastTypingAt = 0L

    lateinit var chatOptions: ChatOptions
        private set
    lateinit var ticketOptions: TicketOptions
        private set
    var defaultUi: ChatUIConfig = ChatUIConfigDefault

    var chatViewModel: ChatViewModel? = null
    var ticketViewModel: TicketViewModel? = null

    /** While the chat screen is shown, staff messages are read at once, so the unread count is zero. */
    var chatScreenActive: Boolean = false
        set(value) {
            field = value
            if (value) unreadCount.value = 0
        }

    val clickChatButtonAction = ChatButtonActions()
    var clickSendAction: ((String) -> Unit)? = null
    var clickSendActionDefault: (String) -> Unit = {}
    var clickFileAction: ((FileData.Text) -> Unit)? = null
    var clickFileActionDefault: (FileData.Text) -> Unit = {}
    var clickImageAction: ((FileData.Image) -> Unit)? = null
    var clickImageActionDefault: (FileData.Image) -> Unit = {}

    /** Reports typing to the server at most once per [ChatOptions.typingIntervalMs]. */
    var onMessageTyping: ((String) -> Unit)? = { text ->
        val now = System.currentTimeMillis()
        if (now - lastTypingAt >= chatOptions.typingIntervalMs) {
            lastTypingAt = now
            client?.send(MessagingEvent.VisitorIsTyping(text))
        }
    }

    val savedData: SavedData? get() = prefs?.let(::SavedData)

    fun init(
        context: Context,
        serverOptions: ServerOptions,
        chatOptions: ChatOptions,
        ticketOptions: TicketOptions,
        uiConfig: ChatUIConfig,
        logEnable: Boolean,
    ) {
        client?.disconnect()
        this.chatOptions = chatOptions
        this.ticketOptions = ticketOptions
        defaultUi = uiConfig
        prefs = context.getSharedPreferences(StorageKeys.STORAGE_NAME, Context.MODE_PRIVATE)
        val newClient = SocketClient(context.applicationContext, serverOptions, logEnable)
        savedData?.userData?.let { newClient.auth = it.toAuth() }
        client = newClient
        scope.launch {
            newClient.events.collect { event ->
                if (event is MessagingEvent.NewMessage && event.response.data is Message.Server && !chatScreenActive) {
                    unreadCount.value += 1
                }
            }
        }
    }

    fun isInitialized(): Boolean = client != null

    fun requireClient(): SocketClient = checkNotNull(client) { "ChatHDE.init has not been called" }

    fun setServerOptions(serverOptions: ServerOptions) {
        requireClient().serverOptions = serverOptions
    }

    fun openChatActivity(context: Context) {
        context.startActivity(Intent(context, ChatActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
    }

    /** The visitor the chat connects as from the next connection on. */
    fun setUser(user: UserData) {
        savedData?.userData = user
        client?.auth = user.toAuth()
    }

    fun clearSavedData() {
        prefs?.edit { clear() }
        client?.auth = null
        unreadCount.value = 0
    }

    fun isUserMessageHistoryEmpty(): Boolean =
        chatViewModel?.messages?.none { it.message is Message.User } ?: true

    fun startVisitorChat(data: StartVisitorChatData) = requireClient().send(MessagingEvent.StartVisitorChat(data))

    /** [action] gets the form's data instead of the default start and must call [startVisitorChat] itself. */
    fun setStartVisitorChatAction(action: (StartVisitorChatData) -> Unit) {
        startVisitorChatAction = action
    }

    internal fun startChat(data: StartVisitorChatData) = startVisitorChatAction?.invoke(data) ?: startVisitorChat(data)

    fun sendMessage(message: VisitorMessage) = requireClient().sendMessage(message)

    @JvmName("setClickSendActionHandler")
    fun setClickSendAction(action: (String) -> Unit) {
        clickSendAction = action
    }

    /** Staff messages that arrived while the chat screen was not shown. */
    fun getUnreadMessagesCountOrZero(): StateFlow<Int> = unreadCount

    private fun UserData.toAuth() = Payload.Auth(id, name, email)
}
