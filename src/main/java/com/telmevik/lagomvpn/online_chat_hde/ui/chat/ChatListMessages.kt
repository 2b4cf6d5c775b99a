/*
 * Draws the chat as a bottom-anchored LazyColumn and passes each UiMessage to a server or user
 * message slot. Each slot gets a per-item scope object that carries callbacks, server options and
 * precomputed text widths. Widths come from one TextMeasurer-based lambda that returns Dp, and the
 * width of the time label is measured once for the whole list. The file also provides a saveable
 * LazyListState and a pair of helpers: call captureAnchor before the message list changes and
 * restoreAnchor after it, so the item that was on screen stays in place.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.scrollBy
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.online_chat_hde.core.ServerOptions
import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.ServerMessageScope
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.StartDateDefault
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.message.UserMessageScope
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage

import kotlinx.coroutines.android.awaitFrame

/**
 * Only the first visible index and its pixel offset are saved, and a restored state is rebuilt
 * from that pair. When nothing has been saved, init creates a state at initialIndex() with offset
 * 0. A different key discards the saved value and starts fresh.
 */
@Composable
fun rememberChatListState(
    key: Any,
    initialIndex: () -> Int = { 0 }
): LazyListState {
    // Remembered with no keys, so rememberSaveable sees the same Saver instance on every
    // recomposition.
    val saver = remember {
        Saver<LazyListState, Pair<Int, Int>>(
            save = { it.firstVisibleItemIndex to it.firstVisibleItemScrollOffset },
            restore = { (i, o) -> LazyListState(i, o) })
    }
    // initialIndex is called lazily, only when rememberSaveable has nothing restored, and the
    // factory is rebuilt only when the lambda instance changes.
    val init = remember(initialIndex) { { LazyListState(initialIndex()) } }
    return rememberSaveable(key, saver = saver, init = init)
}

/**
 * Records the key and current offset of the first visible item. Returns null when nothing is laid
 * out, for example when the list is empty.
 */
internal fun LazyListState.captureAnchor(): Anchor? {
    val first = layoutInfo.visibleItemsInfo.firstOrNull() ?: return null
    return Anchor(
        key = first.key,
        offset = first.offset
    )
}

// Waits until the anchored item is laid out again, then scrolls so it returns to its saved offset.
internal suspend fun LazyListState.restoreAnchor(
    anchor: Anchor
) {
    var newOffset: Int?
    do {
        // The item is matched by its uuid key, so the anchor still finds it after items are
        // inserted before it.
        newOffset = layoutInfo.visibleItemsInfo
            .find { it.key == anchor.key }
            ?.offset
        if (newOffset == null) awaitFrame()
    } while (newOffset == null)

    // The drift is undone by scrolling the opposite way: a saved offset of 120 and a new offset of
    // 180 give dy = 60 and scrollBy(-60). Equal offsets skip the scroll.
    val dy = (newOffset - anchor.offset).toFloat()
    if (dy != 0f) scrollBy(-dy)
}

@Composable
fun ChatListMessages(
    ui: ChatUIConfig,
    messages: List<UiMessage>,

    lazyListState: LazyListState,
    serverOptions: ServerOptions,
    onClickFile: (FileData.Text) -> Unit,
    onClickImage: (FileData.Image) -> Unit,
    onClickChatButton: ((ChatButton) -> Unit)?,
    deleteMessage: (String) -> Unit,

    serverMessage: @Composable (scope: ServerMessageScope, uiMessage: UiMessage) -> Unit = ComposableSingletonsChatListMessagesKt.serverMessage,
    userMessage: @Composable (scope: UserMessageScope, uiMessage: UiMessage) -> Unit = ComposableSingletonsChatListMessagesKt.userMessage,
    startDate: @Composable (date: String) -> Unit = { StartDateDefault(ui, it) },
) {
    val focusManager = LocalFocusManager.current
    val textMeasurer = rememberTextMeasurer()
    val density = LocalDensity.current
    // Measures the text as a single unwrapped line styled only by font size and converts the pixel
    // width to Dp. Remembering it per density and measurer gives the item scopes a stable lambda.
    val getTextWidth = remember(density, textMeasurer) {
        { text: String, fontSize: TextUnit ->
            with(density) {
                textMeasurer.measure(
                    text = AnnotatedString(text),
                    style = TextStyle(fontSize = fontSize),
                    softWrap = false,
                    maxLines = 1,
                ).size.width.toDp()
            }
        }
    }

    // The width of "00:00" serves as the reserved width for every time label. It is recomputed
    // only when the measurer or the font scale changes.
    val timeWidth = remember(
        textMeasurer,
        density.fontScale,
    ) {
        getTextWidth("00:00", ui.dimensions.timeFontSize)
    }

    Box(
        modifier = Modifier
            .fillMaxWidth()
            .background(ui.colors.background),
        contentAlignment = Alignment.BottomCenter,
    ) {
        // A click with no indication over the whole list clears focus when the user taps between
        // messages, and shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // With reverseLayout, messages[0] is drawn at the bottom and the list starts scrolled to
        // the bottom.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(horizontal = ui.dimensions.contentHorizontalPadding)
                .clickable(
                    interactionSource = interactionSource,
                    indication = null,
                    onClick = { focusManager.clearFocus() }
                ),
            state = lazyListState,
            reverseLayout = true,
        ) {
            // Keying by uuid keeps item state attached to its message across inserts and lets the
            // anchor helpers find it. LazyColumn rejects duplicate keys. The two content types
            // keep user and server compositions from being reused for each other.
            items(
                count = messages.size,
                key = { messages[it].message.uuid },
                contentType = {
                    when (messages[it].message) {
                        is Message.User -> "user"
                        is Message.Server -> "server"
                    }
                }
            ) { index ->
                val uiMessage = messages[index]
                val messageFontSize = ui.dimensions.messageFontSize
                val message = uiMessage.message

                when (message) {
                    is Message.User -> {
                        // A new scope is built only when uiMessage is no longer equal to the one
                        // remembered.
                        val itemScope = remember(uiMessage) {
                            UserMessageItemScope(
                                getTextWidth = getTextWidth,
                                uiMessage = uiMessage,
                                options = serverOptions,
                                timeWidth = timeWidth,
                                onFileClick = onClickFile,
                                onImageClick = onClickImage,
                                ui = ui,
                            )
                        }
                        userMessage(itemScope, uiMessage)
                    }

                    is Message.Server -> {
                        // Picks the button whose text has the most characters, not the widest one
                        // when measured. For "OK" and "Cancel", "Cancel" is measured. With no
                        // buttons the result is 0.dp.
                        val buttonMaxTextWidth = remember(
                            uiMessage,
                            textMeasurer,
                            density.fontScale,
                            messageFontSize,
                        ) {
                            message.chatButtons
                                ?.maxByOrNull { it.text.length }
                                ?.text
                                ?.let { getTextWidth(it, messageFontSize) }
                                ?: 0.dp
                        }
                        // Keyed on index as well, because the scope's showButtons depends on
                        // whether the item is at index 0.
                        val itemScope = remember(index, uiMessage) {
                            ServerMessageItemScope(
                                getTextWidth = getTextWidth,
                                uiMessage = uiMessage,
                                options = serverOptions,
                                timeWidth = timeWidth,
                                buttonMaxTextWidth = buttonMaxTextWidth,
                                onFileClick = onClickFile,
                                onImageClick = onClickImage,
                                index = index,
                                ui = ui,
                                onChatButton = onClickChatButton,
                                message = message,
                                deleteMessage = deleteMessage,
                            )
                        }
                        serverMessage(itemScope, uiMessage)
                    }
                }
                // Builds the separator label as the day followed by a space, then the localized
                // month. A month name missing from ui.texts.months is shown as it is, and a null
                // createdAtDate leaves only the month.
                message.dates?.let { date ->
                    startDate(
                        (date.createdAtDate?.let { "$it " } ?: "") +
                                ui.texts.months.getOrDefault(date.createdAtName, date.createdAtName)
                    )
                }
            }
        }
    }
}
