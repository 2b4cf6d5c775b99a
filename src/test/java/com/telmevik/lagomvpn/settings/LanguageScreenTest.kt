package com.telmevik.lagomvpn.settings

import android.app.Activity
import android.app.Application
import android.content.Context
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.util.LocaleManager
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, qualifiers = "en-rUS")
class LanguageScreenTest {
    @get:Rule
    val compose = createComposeRule()

    /** The activity the screen finds above its context; CommonActivity (issue 11) applies the tag. */
    private class LocaleActivity(base: Context) : Activity(), LocaleManager {
        val applied = mutableListOf<String>()
        init { attachBaseContext(base) }
        override fun setAppLocale(languageCode: String) { applied += languageCode }
    }

    @Test
    fun choosingALanguageHandsItsTagToTheActivityUnlessItIsTheCurrentOne() {
        val activity = LocaleActivity(ApplicationProvider.getApplicationContext())
        compose.setContent {
            CompositionLocalProvider(LocalContext provides activity) { AppTheme { LanguageScreen(onBackClick = {}) } }
        }
        compose.onNodeWithText("English").performClick()
        compose.onNodeWithText("Deutsch").performClick()
        compose.onNodeWithText("Русский").performClick()
        compose.runOnIdle { assertEquals(listOf("de-DE", "ru-RU"), activity.applied) }
    }
}
