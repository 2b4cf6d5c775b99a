package com.telmevik.lagomvpn.online_chat_hde

import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import chatserver.ChatServer
import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.core.SupportChatLauncher
import com.telmevik.lagomvpn.online_chat_hde.core.SupportChatUser
import com.telmevik.lagomvpn.subscription.appModules
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The support chat as the app opens it: the manifest's domain setting, the Koin view models, the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the app's graph starts once the domain setting points here
class SupportChatScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val server = ChatServer(0).start()

    @After
    fun tearDown() {
        ChatHDE.requireClient().disconnect()
        ChatHDE.clearSavedData()
        SupportChatLauncher.chatOpener = null
        stopKoin()
        server.stop()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    @Test
    fun preChatFormStartsAChatThatStaffAnswers() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString("com.telmevik.lagomvpn.helpdesk_eddy_domain", "http://127.0.0.1:${server.port}")
        startKoin { androidContext(app); modules(appModules) }
        var opened = false
        SupportChatLauncher.chatOpener = { opened = true } // the support screen navigates to the chat route here
        assertTrue(SupportChatLauncher.open(app, "https://t.me/fallback", SupportChatUser("42", "Ann", "ann@mail.example")))
        assertTrue(opened)
        compose.setContent { AppTheme { ChatScreen(onClose = {}) } }

        waitForText("Start chat")
        compose.onAllNodes(hasSetTextAction())[2].performTextInput("How do I connect?")
        compose.onNodeWithText("Start chat").performClick()
        waitForText("Received: How do I connect?")
        compose.onNodeWithText("Hello! How can we help you?").assertExists() // the bot's welcome, from the strings

        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Thanks")
        compose.onAllNodes(hasClickAction()).onLast().performClick()
        waitForText("Received: Thanks")
        val visitor = server.visitors.values.single()
        assertEquals(listOf("How do I connect?", "Thanks"), visitor.tickets.single().messages.filter { it.getBoolean("visitor") }.map { it.getString("text") })
        assertEquals("Ann" to "42", visitor.name to visitor.id)
        assertTrue(visitor.tickets.single().comments.single().startsWith("ID пользователя: 42\nИмя: Ann"))

        server.stop() // the connection drops: after a moment the input gives way to the banner
        waitForText(ChatHDE.defaultUi.texts.connectionError)
    }
}
