/*
 * Launches the real app under Robolectric against a local Backend and ChatServer, then reports
 * what the first screen shows. The companion's init starts both servers once, when the class is
 * initialized. Then run sets the device id, launches MainActivity with an optional deeplink,
 * waits, prints every text in the semantics tree and writes a PNG of the first root.
 */
package com.telmevik.lagomvpn

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onFirst
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import chatserver.ChatServer
import com.telmevik.lagomvpn.subscription.pointTheAppHere
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The README's start command, not a test (the default test run leaves it out): starts the backend and
 * chat stand-ins, points the app at them through its settings, starts the app as a user does
 * (AngApplication, then MainActivity, with the deeplink given as -Ddeeplink=… if any), then prints
 * the texts on the screen and saves a screenshot to target/screen.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class AppStart {
    /**
     * An empty rule: ActivityScenario launches the activity, and the rule only waits for and reads
     * the Compose tree.
     */
    @get:Rule val compose = createEmptyComposeRule()

    @Test
    fun run() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        // A fixed ANDROID_ID, so every run shows the same device.
        Settings.Secure.putString(context.contentResolver, Settings.Secure.ANDROID_ID, "device-1") // the device's id
        val intent = Intent(context, MainActivity::class.java)
        // A deeplink property turns the launch into ACTION_VIEW with that URI.
        System.getProperty("deeplink")?.let { intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(it)) }
        ActivityScenario.launch<MainActivity>(intent).use {
            // Thirty rounds of idling, each followed by a 100 ms sleep, give at least three
            // seconds for background work to settle.
            repeat(30) { compose.waitForIdle(); Thread.sleep(100) } // the start's network and experiment waits
            // The unmerged tree keeps texts inside merged nodes reachable one by one.
            val roots = compose.onAllNodes(isRoot(), useUnmergedTree = true)
            println("[screen] " + roots.fetchSemanticsNodes().flatMap(::texts).joinToString(" | "))
            val png = File("target/screen.png")
            png.outputStream().use { roots.onFirst().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("[screen] screenshot: ${png.absolutePath}")
        }
    }

    /**
     * Depth-first: a node's editable text and texts come before its children's, so the output
     * follows the tree's order.
     */
    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
            node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.children.flatMap(::texts)

    companion object {
        init {
            // Runs once per class initialization. The servers are never stopped here, so they live
            // until the JVM ends.
            val backend = Backend(0).start().pointTheAppHere()
            // the chat's address is the app's setting helpdesk_eddy_domain: this machine, port 8091
            ChatServer(8091).start()
            println("[stand-ins] backend ${backend.baseUrl}, chat http://127.0.0.1:8091")
        }
    }
}
