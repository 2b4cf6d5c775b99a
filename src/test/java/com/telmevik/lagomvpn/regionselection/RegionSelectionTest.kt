package com.telmevik.lagomvpn.regionselection

import android.app.Application
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.analytics.domain.model.CommonEventInfo
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.AppMetricaConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The settings flow of region selection: the screen with its view model from regionselectionModule. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RegionSelectionTest {
    @get:Rule
    val compose = createComposeRule()
    private val app: Application = ApplicationProvider.getApplicationContext()

    @Before
    fun setUp() {
        AppMetrica.activate(app, AppMetricaConfig.newConfigBuilder("00000000-0000-4000-8000-000000000000").build())
        startKoin {
            androidContext(app)
            modules(
                dataModule, regionselectionModule,
                // as analyticsModule declares it; its user info source (VpnConfigRepository) is not built yet
                module { single { AppMetricsAnalyticsService.create(app, { CommonEventInfo(null, "test", "Android", "") }, get()) } },
            )
        }
    }

    @After
    fun tearDown() = stopKoin()

    /** The list is built and the choice saved off the main thread, on real time. */
    private fun waitFor(condition: () -> Boolean) {
        repeat(100) { if (!condition()) Thread.sleep(50).also { compose.waitForIdle() } }
        assertTrue(condition())
    }

    @Test
    fun searchNarrowsTheListAndContinueSavesTheChosenRegion() {
        var closed = false
        compose.setContent { AppTheme { RegionSelectionScreen(fromOnboarding = false, onBackClick = { closed = true }) } }
        waitFor { compose.onAllNodesWithText("Argentina").fetchSemanticsNodes().isNotEmpty() }
        compose.onAllNodesWithText("Continue").assertCountEquals(0)

        compose.onNodeWithText("Search for a country").performTextInput(" germ")
        compose.onAllNodesWithText("Argentina").assertCountEquals(0)
        compose.onNodeWithText("Germany").performClick()
        compose.onNodeWithText("Continue").performClick()

        waitFor { closed }
        assertEquals("DE", get<RegionPreferencesStore>(RegionPreferencesStore::class.java).selectedRegionCode)
    }
}
