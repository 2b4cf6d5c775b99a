/*
 * Renders ChatListMessages under Robolectric to check day labels and bot buttons, then builds
 * ServerMessageItemScope directly to check which index shows buttons and what a text button does.
 * The first test drives the composable through setContent and node lookups. The second calls the
 * scope's members without composing anything.
 */
package com.telmevik.lagomvpn.online_chat_hde

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.online_chat_hde.core.ServerOptions
import com.telmevik.lagomvpn.online_chat_hde.models.ChatButton
import com.telmevik.lagomvpn.online_chat_hde.models.Message
import com.telmevik.lagomvpn.online_chat_hde.models.MessageDate
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.ChatListMessages
import com.telmevik.lagomvpn.online_chat_hde.ui.chat.ServerMessageItemScope
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The message list: day labels from the messages' dates, and the bot buttons' rules. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatListTest {
    @get:Rule
    val compose = createComposeRule()

    /**
     * Wraps a Message.User with the given text and optional date in a UiMessage. A null day means
     * the message carries no date, so it should get no label of its own.
     */
    private fun user(text: String, day: MessageDate? = null) = UiMessage(Message.User().also { it.text = text; it.dates = day })

    @Test
    fun eachDatedMessageGetsOneDayLabelWithItsMonthName() {
        val buttons = listOf(ChatButton("Yes", "text", null, hideButtons = true))
        val bot = UiMessage(Message.Server("Bot").also { it.text = "Pick one"; it.chatButtons = buttons; it.isVirtual = true })
        // Oldest first: two messages on the same day with only the first dated, one dated by name
        // alone, then the bot message last so it is the newest.
        val messages = listOf(user("Hi", MessageDate("14", "march")), user("Still there?"), user("Next day", MessageDate(null, "today")), bot)
        val clicked = mutableListOf<String>()
        compose.setContent {
            // The list takes messages newest first, hence asReversed. The third callback records
            // the clicked button's text; the others do nothing.
            ChatListMessages(ChatUIConfigDefault, messages.asReversed(), rememberLazyListState(), ServerOptions.fromDomain("chat.example"),
                {}, {}, { clicked += it.text }, {})
        }
        compose.onNodeWithText("14 March").assertExists() // once: the undated message of that day gets none
        compose.onNodeWithText("today").assertExists() // no day and no month entry: the name as sent
        compose.onNodeWithText("Yes").performClick() // the newest message shows its buttons
        compose.runOnIdle { assertEquals(listOf("Yes"), clicked) }
        compose.onNodeWithText("Yes").assertDoesNotExist() // this button hides them
    }

    @Test
    fun aTextButtonOnAVirtualMessageDeletesItAndOnlyTheNewestShowsButtons() {
        val message = Message.Server("Bot").also { it.isVirtual = true; it.chatButtons = listOf(ChatButton("Go", "text", null, false)) }
        val deleted = mutableListOf<String>()
        // Builds the scope for the same message at a given index. The last argument collects the
        // uuids handed to the delete callback.
        fun scope(index: Int) = ServerMessageItemScope({ _, _ -> 0.dp }, UiMessage(message), ServerOptions.fromDomain("chat.example"),
            0.dp, 0.dp, {}, {}, index, ChatUIConfigDefault, null, message, { deleted += it })
        // Index 1 is not the newest item, so buttons stay hidden there.
        assertFalse(scope(1).showButtons)
        // At index 0, clicking the single text button should delete the virtual message, reported
        // by its uuid.
        scope(0).onChatButtonClick(message.chatButtons!!.single())
        assertEquals(listOf(message.uuid), deleted)
    }
}
