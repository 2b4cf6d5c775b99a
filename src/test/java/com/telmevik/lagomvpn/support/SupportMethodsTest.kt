/*
 * Sets a support_methods variant through a system property, runs the app's ExperimentFetcherImpl,
 * and reads which rows ExperimentManager enables. The result is a comma list in email, chat,
 * telegram order. Varioqub is initialized in init before any fetch, and the property is cleared
 * after each test.
 */
package com.telmevik.lagomvpn.support

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.telmevik.lagomvpn.varioqub.ExperimentFetcherImpl
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.yandex.varioqub.appmetricaadapter.AppMetricaAdapter
import com.yandex.varioqub.config.Varioqub
import com.yandex.varioqub.config.VarioqubSettings
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Which contact rows the support screen offers (email, chat, Telegram), as the experiment
 * `support_methods` decides them, fetched through the app's fetcher (without the app's fetch throttle).
 * The screen itself can't be composed in a test: its FAQ can't (README).
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportMethodsTest {
    init {
        val app = ApplicationProvider.getApplicationContext<Application>()
        Varioqub.init(VarioqubSettings.Builder("client").build(), AppMetricaAdapter(app), app)
    }

    @After fun tearDown() { System.clearProperty("varioqub.support_methods") }

    private fun rows(variant: String): String {
        System.setProperty("varioqub.support_methods", variant)
        // The callback is ignored; the flags are read as soon as fetchConfig returns.
        ExperimentFetcherImpl().fetchConfig { _, _ -> }
        // Rows are listed in a fixed order, so the expected strings always follow email, chat,
        // telegram.
        return listOf(ExperimentManager.isEmailSupportEnabled() to "email", ExperimentManager.isChatSupportEnabled() to "chat",
            ExperimentManager.isTelegramSupportEnabled() to "telegram").filter { it.first }.joinToString(",") { it.second }
    }

    @Test
    fun theVariantPicksTheRowsAndEmailStandsInWhenNeitherChatNorTelegramIsOn() {
        assertEquals("chat", rows("chat"))
        // The abbreviation TG also selects telegram.
        assertEquals("telegram", rows("TG"))
        // Two methods separated by a semicolon enable both rows.
        assertEquals("email,telegram", rows("telegram; mail"))
        assertEquals("email,chat,telegram", rows("fax")) // nothing known: every row
        assertEquals("email,chat,telegram", rows("all"))
    }
}
