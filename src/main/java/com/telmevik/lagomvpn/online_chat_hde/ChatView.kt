package com.telmevik.lagomvpn.online_chat_hde

import android.content.Intent
import android.net.Uri
import android.util.Log
import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import com.telmevik.lagomvpn.extensions.isTPlus
import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.VisitorMessage
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.ChatRoute
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.ImageFullScreen
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatViewModel
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.TicketViewModel
import java.util.concurrent.CancellationException
import kotlinx.coroutines.flow.collect
import org.json.JSONObject
import org.koin.compose.viewmodel.koinViewModel

/**
 * Full screen chat: wires the chat and ticket view models, registers the default
 * button, file, send and image handlers on [ChatHDE] and shows the chat route with
 * an optional full-screen image preview on top.
 */
@Composable
fun ChatScreen(onClose: () -> Unit) {
    val context = LocalContext.current

    val chatViewModel = koinViewModel<ChatViewModel>()
    val ticketViewModel = koinViewModel<TicketViewModel>()

    // expose the current view models through ChatHDE
    ChatHDE.chatViewModel = chatViewModel
    // Assigned during composition, so every recomposition writes them again; the DisposableEffect
    // below clears them.
    ChatHDE.ticketViewModel = ticketViewModel

    val client = chatViewModel.client

    // open the chat connection
    LaunchedEffect(Unit) {
        chatViewModel.connect()
    }

    DisposableEffect(Unit) {
        ChatHDE.chatScreenActive = true
        onDispose {
            ChatHDE.chatScreenActive = false
            // Cleared when the screen leaves, so code reading these fields elsewhere must expect
            // null.
            ChatHDE.chatViewModel = null
            ChatHDE.ticketViewModel = null
        }
    }

    // full-screen image preview, kept as the image's JSON so it survives recreation
    var previewImageJson by rememberSaveable { mutableStateOf<String?>(null) }
    // If the saved JSON fails to parse, no preview is drawn, but the back handler below still runs
    // while the JSON is set.
    val previewImage = remember(previewImageJson) {
        previewImageJson?.let { json ->
            runCatching { FileData.Image.fromJson(JSONObject(json)) }.getOrNull()
        }
    }

    // default handlers for visitor-button clicks, only when none is registered yet
    if (!ChatHDE.clickChatButtonAction.hasHandler("text")) {
        // Registered only when no handler exists, so a handler set earlier for the same key is
        // kept.
        ChatHDE.clickChatButtonAction.on("text") { button ->
            client.sendMessage(
                VisitorMessage(
                    text = button.text,
                    files = emptyList(),
                ),
            )
        }
    }
    if (!ChatHDE.clickChatButtonAction.hasHandler("href")) {
        ChatHDE.clickChatButtonAction.on("href") { button ->
            try {
                // A null button value gives an intent with no data; a missing activity or bad link
                // is logged by the catch instead of crashing.
                val intent = Intent(Intent.ACTION_VIEW, button.value?.let { Uri.parse(it) })
                intent.addCategory(Intent.CATEGORY_BROWSABLE)
                context.startActivity(intent)
            } catch (e: Exception) {
                Log.e("ChatSDK/ChatView", "Open browser error >>> $e")
            }
        }
    }

    ChatHDE.clickFileActionDefault = { file: FileData.Text ->
        // relative links are resolved against the server origin
        val url = if (file.link.contains("://")) file.link else client.serverOptions.originUrl + file.link

        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            Log.e("ChatSDK/ChatView", "Error open file >>> $e")
        }
    }

    ChatHDE.clickSendActionDefault = { text: String ->
        chatViewModel.sendMessage(text = text)
    }

    // the default image click opens the full-screen preview while this screen is shown
    DisposableEffect(Unit) {
        val chainedPreview: (FileData.Image) -> Unit = { image -> previewImageJson = image.toJson().toString() }
        ChatHDE.clickImageActionDefault = chainedPreview
        // Reset to a no-op on dispose so an image click after the screen leaves never writes into
        // this composition's disposed state.
        onDispose { ChatHDE.clickImageActionDefault = {} }
    }

    // back closes the image preview first
    if (previewImageJson != null) {
        val onBackImage = { previewImageJson = null }
        if (isTPlus()) {
            PredictiveBackHandler(true) { progress ->
                try {
                    // wait for the back gesture to complete, then close the preview
                    progress.collect()
                    onBackImage()
                } catch (e: CancellationException) {
                    // swipe cancelled by user – do nothing, preview stays open
                }
            }
        } else {
            BackHandler(onBack = onBackImage)
        }
    }

    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        val config = ChatHDE.defaultUi

        // An action registered on ChatHDE always wins over the matching default; the default is
        // used only when that action is null.
        ChatRoute(
            ui = config,
            chatViewModel = chatViewModel,
            ticketViewModel = ticketViewModel,
            onClickClose = onClose,
            onClickSend = { message ->
                (ChatHDE.clickSendAction ?: ChatHDE.clickSendActionDefault).invoke(message)
            },
            onClickFile = { file ->
                (ChatHDE.clickFileAction ?: ChatHDE.clickFileActionDefault).invoke(file)
            },
            onClickImage = { image ->
                (ChatHDE.clickImageAction ?: ChatHDE.clickImageActionDefault).invoke(image)
            },
            onMessageTyping = { message -> ChatHDE.onMessageTyping?.invoke(message) },
            onClickChatButton = { value -> ChatHDE.clickChatButtonAction.handle(value) },
        )

        // full-screen image viewer over chat body/header/input alike
        previewImage?.let { image ->
            ImageFullScreen(
                image = image,
                baseURL = client.serverOptions.originUrl,
                uiConfig = ChatHDE.defaultUi,
            )
        }
    }
}
