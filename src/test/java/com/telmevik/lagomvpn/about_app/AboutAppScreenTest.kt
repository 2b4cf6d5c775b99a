package com.telmevik.lagomvpn.about_app

import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.telmevik.lagomvpn.data.User
import com.telmevik.lagomvpn.subscription.domain.VpnConfigRepository
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import java.lang.reflect.Proxy
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.compose.KoinContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AboutAppScreenTest {
    @get:Rule
    val compose = createComposeRule()
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val user = MutableStateFlow<User?>(null)

    /** Only userFlow is read by the about screen; the real repository is not built yet (issue 10). */
    private val repository = Proxy.newProxyInstance(
        javaClass.classLoader, arrayOf(VpnConfigRepository::class.java),
    ) { _, method, _ -> if (method.name == "getUserFlow") user else error(method.name) } as VpnConfigRepository

    @After
    fun tearDown() = stopKoin()

    @Test
    fun showsVersionBuildAndUserIdAndCopiesThem() {
        startKoin { androidContext(context); modules(aboutAppModule, module { single { repository } }) }
        compose.setContent { KoinContext { AppTheme { AboutAppScreen(onBackClick = {}) } } }

        compose.onNodeWithText("Version: 0.20-mobile").assertExists()
        compose.onNodeWithText("Build: 131").assertExists()
        compose.onNodeWithText("User ID: unknown").assertExists()
        user.value = User(id = "u-42")
        compose.onNodeWithText("User ID: u-42").assertExists()

        compose.onNodeWithText("Copy").performClick()
        compose.onNodeWithText("Copied").assertExists()
        val clip = (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!
        assertEquals("App Info", clip.description.label)
        assertEquals(listOf("0.20-mobile", "131", "u-42"),
            clip.getItemAt(0).text.lines().map { it.substringAfter(": ") })
    }
}
