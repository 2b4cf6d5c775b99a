/*
 * Runs the chat view model and its socket client against a ChatServer started on a free local
 * port. chat() configures the ChatHDE singleton, sets the visitor, connects and waits until
 * loading ends. Its start extension opens a ticket and waits for the server's "Received:" echo.
 * The server can close chats and exposes its visitors and uploads for checks. ChatHDE keeps its
 * client and saved data across tests, so tearDown disconnects and clears them before stopping the
 * server.
 */
package com.telmevik.lagomvpn.online_chat_hde

import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import chatserver.ChatServer
import com.telmevik.lagomvpn.UploadError
import com.telmevik.lagomvpn.online_chat_hde.core.ChatHDE
import com.telmevik.lagomvpn.online_chat_hde.core.ChatOptions
import com.telmevik.lagomvpn.online_chat_hde.core.ServerOptions
import com.telmevik.lagomvpn.online_chat_hde.core.TicketOptions
import com.telmevik.lagomvpn.online_chat_hde.core.TicketStatus
import com.telmevik.lagomvpn.online_chat_hde.models.MessagingEvent
import com.telmevik.lagomvpn.online_chat_hde.models.StartVisitorChatData
import com.telmevik.lagomvpn.online_chat_hde.models.UserData
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfigDefault
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.ChatViewModel
import com.telmevik.lagomvpn.online_chat_hde.viewmodels.UiEffect
import java.io.File
import org.json.JSONObject
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The chat engine's view model and socket client against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ChatEngineTest {
    /**
     * Port 0 takes any free port, which is read back as server.port. The 1000-byte upload limit
     * drives the 413 case below.
     */
    private val server = ChatServer(0, maxUploadBytes = 1000).start()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun tearDown() {
        ChatHDE.requireClient().disconnect()
        ChatHDE.clearSavedData()
        server.stop()
    }

    /**
     * Polls every 20 ms and idles the main looper between checks. After 10 s it fails with a
     * message naming what it waited for.
     */
    private fun until(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    private fun chat(): ChatViewModel {
        // Re-running init on every call lets one test open several chats in a row for the same
        // visitor.
        ChatHDE.init(app, ServerOptions.fromDomain("http://127.0.0.1:${server.port}"), ChatOptions("Hi", "Bot", true, 1, 100, 0L),
            TicketOptions(), ChatUIConfigDefault, logEnable = false)
        // visitor-1 is the key that server.closeChat and server.visitors use.
        ChatHDE.setUser(UserData("visitor-1", "Ann", "ann@mail.example"))
        return ChatViewModel(ChatHDE.requireClient(), ChatHDE.chatOptions, ChatHDE.ticketOptions).also {
            it.connect()
            until("init") { !it.viewState.value.isGlobalLoading }
        }
    }

    private fun ChatViewModel.start(text: String) {
        startChat(StartVisitorChatData("Ann", "ann@mail.example", text, true))
        // The server answers each opening text with "Received: " followed by the text, so start
        // returns only after the ticket is active.
        until("staff answer to $text") { messages.any { it.message.text == "Received: $text" } }
    }

    @Test
    fun aClosedChatIsRatedWithAScoreInRange() {
        val vm = chat()
        assertEquals(TicketStatus.FIRST_MESSAGE, vm.viewState.value.ticketStatus)
        vm.start("Help")
        assertEquals(TicketStatus.CHAT_ACTIVE, vm.viewState.value.ticketStatus)
        assertEquals("Alex", vm.viewState.value.staff?.name)
        assertTrue(vm.messages.first().message.isVirtual) // the bot's welcome
        // With no chat screen active, the staff answer counts as unread; setting chatScreenActive
        // to true brings the count to 0.
        until("unread staff answer") { ChatHDE.getUnreadMessagesCountOrZero().value == 1 } // no chat screen shown
        ChatHDE.chatScreenActive = true
        assertEquals(0, ChatHDE.getUnreadMessagesCountOrZero().value)
        ChatHDE.chatScreenActive = false

        server.closeChat("visitor-1")
        until("rating screen") { vm.viewState.value.isRatingChat }
        // A score of 0 is refused: the rating screen closes without marking the rating complete.
        vm.rateChat(0, "out of range")
        until("refused score") { !vm.viewState.value.isRatingChat }
        assertFalse(vm.viewState.value.isRatingCompleted)
        vm.rateChat(4, "good")
        until("rating") { vm.viewState.value.isRatingCompleted }
        assertEquals(4, server.visitors.getValue("visitor-1").tickets.single().rating?.rate)
    }

    @Test
    fun earlierTicketsArePrependedOneAtATime() {
        // Each chat opens and closes one ticket, so the third chat sees three tickets, and only
        // the last one is open.
        chat().apply { start("First"); server.closeChat("visitor-1") }
        chat().apply { start("Second"); server.closeChat("visitor-1") }
        val vm = chat().apply { start("Third") }
        assertEquals(3, vm.viewState.value.totalTickets)
        // Each call loads one earlier ticket, newest first, and loadedTicket counts how many have
        // been loaded.
        vm.showPrependMessages()
        until("second ticket") { vm.viewState.value.loadedTicket == 1 }
        assertEquals("Second", vm.messages.first().message.text)
        assertTrue(vm.messages.first().message.isPrepend)
        vm.showPrependMessages()
        until("first ticket") { vm.viewState.value.loadedTicket == 2 }
        assertEquals("First", vm.messages.first().message.text)
    }

    @Test
    fun uploadErrorsAreMappedAndAGoodFileIsSent() = runBlocking {
        val vm = chat().apply { start("Files") }
        // Writes a temp file of the given number of zero bytes.
        fun file(bytes: Int) = Uri.fromFile(File.createTempFile("doc", ".txt").apply { writeBytes(ByteArray(bytes)) })

        vm.uploadFile(file(10), 2L * 1024 * 1024) // over the 1 MB of ChatOptions: refused before any request
        assertEquals(UiEffect.ShowTopError(UploadError.FileTooLarge), vm.effects.first())
        vm.uploadFile(file(5000), -1) // size unknown: the server's 1000-byte limit answers 413
        until("413") { vm.loadingMessages.isEmpty() }
        assertEquals(UiEffect.ShowTopError(UploadError.FileTooLarge), vm.effects.first())
        // A path that does not exist cannot be read, and that failure maps to UploadError.Unknown.
        vm.uploadFile(Uri.parse("file:///no/such/file"), -1)
        until("unreadable") { vm.loadingMessages.isEmpty() }
        assertEquals(UiEffect.ShowTopError(UploadError.Unknown), vm.effects.first())
        // None of the three failed uploads reached the server.
        assertTrue(server.uploads.isEmpty())

        // The size passed matches the file, so the upload goes through.
        vm.uploadFile(file(100), 100)
        until("file message") { vm.messages.any { it.message.files?.singleOrNull()?.name?.startsWith("doc") == true } }
        assertEquals(100, server.uploads.values.single().bytes.size)
    }

    @Test
    fun aTextSentWhileAFileUploadsLeavesNoLoadingBubbleOnceBothAreSent() {
        val vm = chat().apply { start("Files") }
        // The temp file is deleted at once, leaving a unique unused path for mkfifo.
        val pipe = File.createTempFile("slow", ".txt").apply { delete() }
        ProcessBuilder("mkfifo", pipe.path).start().waitFor()  // the upload reads it until the test writes
        vm.uploadFile(Uri.fromFile(pipe), -1)
        // Sent while the upload is blocked reading the pipe.
        vm.sendMessage("Still there?")
        until("text echo") { vm.messages.any { it.message.text == "Still there?" } }
        // writeBytes opens, writes and closes the pipe, so the upload reads 10 bytes and then
        // reaches end of file.
        pipe.writeBytes(ByteArray(10))
        until("file message") { vm.messages.any { it.message.files?.singleOrNull()?.name == pipe.name } }
        // Both sends have finished, so no loading bubble may remain.
        until("no loading bubble") { vm.loadingMessages.isEmpty() }
    }

    @Test
    fun malformedOrUnknownServerResponsesAreDropped() {
        // Uses the view model's client to parse raw socket messages directly.
        val client = chat().client
        // A new message whose data lacks the visitor flag is dropped and parses to null.
        assertNull(client.parse(JSONObject("""{"action": "widget/newMessage", "data": {"text": "no visitor flag"}}""")))
        assertNull(client.parse(JSONObject("""{"action": "widget/unknown", "data": {}}""")))
        // A rateSuccess action with data true parses to MessagingEvent.RateSuccess.
        assertTrue(client.parse(JSONObject("""{"action": "widget/rateSuccess", "data": true}""")) is MessagingEvent.RateSuccess)
    }
}
