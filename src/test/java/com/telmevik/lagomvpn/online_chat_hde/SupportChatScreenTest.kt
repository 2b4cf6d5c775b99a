/*
 * Runs the whole support chat against a local ChatServer. Each test points the manifest's domain
 * meta-data at that server, starts Koin with the app modules, opens the chat through
 * SupportChatLauncher and fills the pre-chat form, then inspects what the server recorded. State
 * lives in singletons: ChatHDE's client and saved data, the launcher's chatOpener and the global
 * Koin. tearDown therefore undoes each of them after every test and stops the server last. The
 * image test also registers a ContentProvider acting as the gallery and a Coil loader with
 * ImageDecoder off.
 */
package com.telmevik.lagomvpn.online_chat_hde

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.MatrixCursor
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.OpenableColumns
import androidx.activity.ComponentActivity
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import chatserver.ChatServer
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.imageDecoderEnabled
import com.telmevik.lagomvpn.KoinComposeDefaults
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
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.File
import javax.imageio.ImageIO
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The support chat as the app opens it: the manifest's domain setting, the Koin view models, the stand-in server. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class) // the app's graph starts once the domain setting points here
class SupportChatScreenTest {
    @get:Rule
    val compose = createAndroidComposeRule<ComponentActivity>()
    /**
     * Port 0 lets the system choose a free port; the tests read it back from server.port when
     * writing the domain setting.
     */
    private val server = ChatServer(0).start()
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @After
    fun tearDown() {
        // Disconnecting before clearing saved data and stopping Koin leaves the next test's chat
        // with no visitor or connection carried over.
        ChatHDE.requireClient().disconnect()
        ChatHDE.clearSavedData()
        // chatOpener is a static hook; left set, it would send the next test's open call to this
        // test's lambda.
        SupportChatLauncher.chatOpener = null
        stopKoin()
        server.stop()
    }

    /**
     * Polls the semantics tree for up to 10 seconds until some node shows the text; waitUntil
     * fails the test on timeout.
     */
    private fun waitForText(text: String) = compose.waitUntil(10_000) { compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty() }

    /** Opens the chat as the support screen does and starts it through the pre-chat form. */
    private fun startChat(first: String) {
        // The domain is written into the package's meta-data before Koin starts, so the chat setup
        // finds this server's address.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!.metaData
            .putString("com.telmevik.lagomvpn.helpdesk_eddy_domain", "http://127.0.0.1:${server.port}")
        startKoin { androidContext(app); modules(appModules) }
        KoinComposeDefaults.followGlobalContext() // a second test's chat screen finds its own Koin
        var opened = false
        SupportChatLauncher.chatOpener = { opened = true } // the support screen navigates to the chat route here
        // Both asserts expect open to take the chat path, returning true and calling chatOpener,
        // instead of using the fallback link.
        assertTrue(SupportChatLauncher.open(app, "https://t.me/fallback", SupportChatUser("42", "Ann", "ann@mail.example")))
        assertTrue(opened)
        compose.setContent { AppTheme { ChatScreen(onClose = {}) } }

        waitForText("Start chat")
        // The third editable field receives the first message; the name and e-mail fields before
        // it stay empty.
        compose.onAllNodes(hasSetTextAction())[2].performTextInput(first)
        compose.onNodeWithText("Start chat").performClick()
        // The chat counts as started once the server's reply quoting that message appears.
        waitForText("Received: $first")
    }

    @Test
    fun preChatFormStartsAChatThatStaffAnswers() {
        startChat("How do I connect?")
        compose.onNodeWithText("Hello! How can we help you?").assertExists() // the bot's welcome, from the strings

        // With the form gone, the first editable field is the chat input, and the last clickable
        // node is taken as the send button.
        compose.onAllNodes(hasSetTextAction())[0].performTextInput("Thanks")
        compose.onAllNodes(hasClickAction()).onLast().performClick()
        waitForText("Received: Thanks")
        // The server must hold exactly one visitor with one ticket. Its visitor-flagged messages
        // are the form's text and then the typed reply, in that order.
        val visitor = server.visitors.values.single()
        assertEquals(listOf("How do I connect?", "Thanks"), visitor.tickets.single().messages.filter { it.getBoolean("visitor") }.map { it.getString("text") })
        assertEquals("Ann" to "42", visitor.name to visitor.id)
        // The ticket's comment begins with lines carrying the id and name passed to
        // SupportChatLauncher.open.
        assertTrue(visitor.tickets.single().comments.single().startsWith("ID пользователя: 42\nИмя: Ann"))

        server.stop() // the connection drops: after a moment the input gives way to the banner
        waitForText(ChatHDE.defaultUi.texts.connectionError)
    }

    @Test
    fun anImageFromTheGalleryIsSentAndOpensFullScreenUntilBack() {
        // Robolectric's bitmaps come from BitmapFactory; ImageDecoder has no stand-in there
        @Suppress("OPT_IN_USAGE")
        SingletonImageLoader.setUnsafe(ImageLoader.Builder(app).imageDecoderEnabled(false).build())
        // Registers Gallery under the authority gallery.test so the content URI handed back below
        // resolves to it.
        Robolectric.buildContentProvider(Gallery::class.java).create("gallery.test")
        startChat("A picture")
        val clickable = compose.onAllNodes(hasClickAction())
        clickable[clickable.fetchSemanticsNodes().size - 2].performClick() // the "+" beside send
        compose.onNodeWithText("Gallery").performClick()
        val activity = shadowOf(compose.activity)
        // Answers the activity-result request that the Gallery choice started, returning OK and
        // the provider's URI as a picker would.
        activity.receiveResult(activity.nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.parse("content://gallery.test/1")))
        waitForText("Received: cat.png")
        // Exactly one upload must reach the server, with the PNG type.
        assertEquals("image/png", server.uploads.values.single().type)

        compose.onAllNodes(hasClickAction() and hasAnyAncestor(hasScrollAction())).onFirst().performClick() // the image bubble
        // The full-screen view is found by its content description, the file name; after back it
        // must be gone again.
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("cat.png")).fetchSemanticsNodes().isNotEmpty() }
        compose.runOnUiThread { compose.activity.onBackPressedDispatcher.onBackPressed() }
        compose.waitUntil(10_000) { compose.onAllNodes(hasContentDescription("cat.png")).fetchSemanticsNodes().isEmpty() }
    }

    /** A gallery's provider: one PNG named cat.png. */
    class Gallery : ContentProvider() {
        /**
         * A 4x4 RGB image encoded to PNG once per provider instance.
         */
        private val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        override fun onCreate() = true
        override fun getType(uri: Uri) = "image/png"
        /**
         * Every query returns one row with the display name and byte size, whatever the URI or
         * projection. The chat shows that name, which is why the test waits for cat.png.
         */
        override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf<Any>("cat.png", png.size)) }
        /**
         * Each open writes the bytes to cat.png in cacheDir and returns a read-only descriptor;
         * the file is rewritten on every call.
         */
        override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
            ParcelFileDescriptor.open(File(context!!.cacheDir, "cat.png").apply { writeBytes(png) }, ParcelFileDescriptor.MODE_READ_ONLY)
        /**
         * The provider is read-only: inserts return no URI, and delete and update report zero rows
         * changed.
         */
        override fun insert(uri: Uri, values: ContentValues?) = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }
}
