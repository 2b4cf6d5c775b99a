/*
 * Shows AboutAppScreen with the app's Koin graph, which the AppKoin rule provides, and checks the
 * version, the build and the user ID. The user ID reads unknown until a forced config refresh
 * syncs the user from the backend, and then it shows that user's id. Copy must put all three
 * values on the clipboard under the "App Info" label, one "Name: value" line each.
 */
package com.telmevik.lagomvpn.about_app

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.telmevik.lagomvpn.subscription.AppKoin
import com.telmevik.lagomvpn.subscription.domain.usecases.LoadConfigsUseCase
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.compose.KoinContext
import org.koin.core.context.GlobalContext
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The about screen in the app's graph (aboutAppModule), its user from the backend stand-in's sync. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutAppScreenTest {
    /**
     * Order 0 makes AppKoin the outer rule, so its Koin is running before the compose rule sets
     * content and is stopped after it.
     */
    @get:Rule(order = 0)
    val app = AppKoin(aboutAppModule, remoteConfig = false)
    @get:Rule(order = 1)
    val compose = createComposeRule()

    @Test
    fun showsVersionBuildAndUserIdAndCopiesThem() {
        compose.setContent { KoinContext(GlobalContext.get()) { AppTheme { AboutAppScreen(onBackClick = {}) } } }

        compose.onNodeWithText("Version: 0.20-mobile").assertExists()
        compose.onNodeWithText("Build: 131").assertExists()
        // Before any sync there is no user yet.
        compose.onNodeWithText("User ID: unknown").assertExists()
        // runBlocking waits for the refresh, and then the screen recomposes on its own.
        runBlocking { get<LoadConfigsUseCase>(LoadConfigsUseCase::class.java).refresh(forceRemote = true) } // the main screen's sync
        compose.waitUntil(5_000) { compose.onAllNodesWithText("User ID: ${app.user.id}").fetchSemanticsNodes().isNotEmpty() }

        compose.onNodeWithText("Copy").performClick()
        compose.onNodeWithText("Copied").assertExists()
        val clip = (app.context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("App Info", clip.description.label)
        // Each clipboard line has the form "Label: value"; substringAfter(": ") keeps only the
        // value, in the order version, build, user id.
        assertEquals(listOf("0.20-mobile", "131", app.user.id),
            clip.getItemAt(0).text.lines().map { it.substringAfter(": ") })
    }
}
