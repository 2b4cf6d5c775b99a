package com.telmevik.lagomvpn.auth

import android.app.Application
import android.net.Uri
import android.os.Looper
import backend.Backend
import backend.newUser
import backend.sendCode
import com.telmevik.lagomvpn.deeplink.DeeplinkParserImpl
import com.telmevik.lagomvpn.main.MainEntryCoordinator
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginViewModel
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import features.eventbus.AuthEventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Telegram login as the app joins it (AngApplication from the manifest, the backend stand-in behind):
 * the login's Telegram button opens the bot with this device, and the bot's `auth` deeplink logs in.
 */
@RunWith(RobolectricTestRunner::class)
class TelegramLoginTest {
    @After fun tearDown() { stopKoin() }

    @Test
    fun theBotOpensWithTheDeviceAndOnlyItsRightCodeLogsIn() = runBlocking {
        val koin = GlobalContext.get()
        val app = koin.get<Application>()
        koin.get<LoginViewModel>().onTelegramClick(app)
        shadowOf(Looper.getMainLooper()).idle()
        val bot = Uri.parse(shadowOf(app).nextStartedActivity.dataString)
        assertEquals("ma_${koin.get<DeviceIdProvider>().deviceId}", bot.getQueryParameter("start"))

        // the bot: its user, and the code it puts in the deeplink it sends back
        backend.newUser(tgId = 42)
        backend.sendCode("tg:42", "Telegram user 42")
        val code = backend.codes.getValue("tg:42").code
        suspend fun open(uri: String) =
            koin.get<MainEntryCoordinator>().handleDeeplink(koin.get<DeeplinkParserImpl>().parse(Uri.parse(uri))!!, {}, {}, {})

        open("lagomvpn://auth?tg_id=42&code=${if (code == "000000") "111111" else "000000"}")
        assertFalse(koin.get<AuthEventBus>().isAuthenticated.value)
        open("lagomvpn://auth?tg_id=42&code=$code")
        assertTrue(koin.get<AuthEventBus>().isAuthenticated.value)
    }

    companion object {
        private lateinit var backend: Backend

        @BeforeClass @JvmStatic
        fun standIns() {
            backend = Backend(0).start()
            System.setProperty("remoteconfig.base_url", backend.baseUrl)
            System.setProperty("remoteconfig.raffle_base_url", backend.raffleBaseUrl)
        }

        @AfterClass @JvmStatic
        fun stopStandIns() {
            backend.stop()
            System.clearProperty("remoteconfig.base_url")
            System.clearProperty("remoteconfig.raffle_base_url")
        }
    }
}
