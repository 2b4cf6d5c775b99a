/*
 * Hosts LanguageScreen in a CommonActivity subclass under an en-US configuration, with Koin
 * started from appModule and dataModule. Picking English, the current language, stores nothing.
 * Picking German stores de-DE under selected_locale in locale_prefs and sets it as the AppCompat
 * application locale. A second activity is then built after the AppCompat locale is cleared, to
 * check that CommonActivity restores the choice from the preferences alone.
 */
package com.telmevik.lagomvpn.settings

import android.app.Application
import android.content.Context
import androidx.appcompat.app.AppCompatDelegate
import androidx.compose.runtime.Composable
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.core.os.LocaleListCompat
import androidx.navigation.NavHostController
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.common.CommonActivity
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/**
 * The en-US qualifier makes English the language in effect when the test starts.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "en-rUS")
class LanguageScreenTest {
    /**
     * An empty compose rule, because Robolectric builds the activity and sets its content; the
     * rule only finds and clicks its nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    /** The app's activities extend CommonActivity; this one shows only the language screen. */
    class LanguageHost : CommonActivity() {
        @Composable
        override fun NavigationHolder(navController: NavHostController) = AppTheme { LanguageScreen(onBackClick = {}) }
    }

    @After
    fun tearDown() {
        stopKoin()
        // Clearing the application locales keeps the German choice from carrying into later tests.
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
    }

    @Test
    fun chosenLanguageIsAppliedAndKeptForTheNextStartTheCurrentOneIsLeftAlone() {
        val app = RuntimeEnvironment.getApplication()
        startKoin { androidContext(app); modules(appModule, dataModule) }
        Robolectric.buildActivity(LanguageHost::class.java).setup()
        // A lambda, so every call reads the stored choice afresh.
        val kept = { app.getSharedPreferences("locale_prefs", Context.MODE_PRIVATE).getString("selected_locale", null) }

        compose.onNodeWithText("English").performClick()
        // Tapping the language already in use leaves the stored choice null.
        compose.runOnIdle { assertEquals(null, kept()) }
        compose.onNodeWithText("Deutsch").performClick()
        compose.runOnIdle {
            assertEquals("de-DE", kept())
            assertEquals("de-DE", AppCompatDelegate.getApplicationLocales().toLanguageTags())
        }

        // a later start, with only the kept choice left: CommonActivity applies it to the new activity
        AppCompatDelegate.setApplicationLocales(LocaleListCompat.getEmptyLocaleList())
        val next = Robolectric.buildActivity(LanguageHost::class.java).setup().get()
        // locales[0] of the new activity's configuration shows which language was applied to it.
        assertEquals("de-DE", next.resources.configuration.locales[0].toLanguageTag())
    }
}
