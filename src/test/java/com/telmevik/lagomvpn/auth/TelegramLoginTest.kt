/*
 * Builds the login graph through AuthKoin, then drives the login view model's Telegram click and
 * reads the bot link it opens. A Telegram user and code are then created on the backend, and the
 * auth deeplink is passed through the app's parser and MainEntryCoordinator. A wrong code must
 * leave AuthEventBus unauthenticated, and the mailed code must authenticate.
 */
package com.telmevik.lagomvpn.auth

import android.app.Application
import android.net.Uri
import android.os.Looper
import backend.newUser
import backend.sendCode
import com.telmevik.lagomvpn.deeplink.DeeplinkParserImpl
import com.telmevik.lagomvpn.main.MainEntryCoordinator
import com.telmevik.lagomvpn.onboarding.di.loginModule
import com.telmevik.lagomvpn.onboarding.viewmodel.LoginViewModel
import com.telmevik.lagomvpn.util.device_id.DeviceIdProvider
import com.telmevik.lagomvpn.varioqub.di.varioqubModule
import feature.payment.di.paymentModule
import features.eventbus.AuthEventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Telegram login in the app's graph (AuthKoin: the modules AngApplication starts with, login, payment, varioqub, the
 * backend stand-in behind): the login's Telegram button opens the bot with this device, and the bot's
 * `auth` deeplink logs in.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TelegramLoginTest {
    /**
     * JUnit creates a new instance for each test, so every test gets a fresh backend and Koin.
     */
    private val koin = AuthKoin(loginModule, paymentModule, varioqubModule)
    private val backend get() = koin.backend

    @After fun tearDown() = koin.stop()

    @Test
    fun theBotOpensWithTheDeviceAndOnlyItsRightCodeLogsIn() = runBlocking {
        val koin = GlobalContext.get()
        val app = koin.get<Application>()
        // The click starts the bot's activity, possibly from posted work, which is why the main
        // looper is idled next.
        koin.get<LoginViewModel>().onTelegramClick(app)
        shadowOf(Looper.getMainLooper()).idle()
        val bot = Uri.parse(shadowOf(app).nextStartedActivity.dataString)
        // The start parameter is "ma_" followed by this device's id.
        assertEquals("ma_${koin.get<DeviceIdProvider>().deviceId}", bot.getQueryParameter("start"))

        // the bot: its user, and the code it puts in the deeplink it sends back
        backend.newUser(tgId = 42)
        // The code is stored on the backend under the target "tg:42".
        backend.sendCode("tg:42", "Telegram user 42")
        val code = backend.codes.getValue("tg:42").code
        // The !! fails the test if the parser does not accept the link; the three callbacks do
        // nothing.
        suspend fun open(uri: String) =
            koin.get<MainEntryCoordinator>().handleDeeplink(koin.get<DeeplinkParserImpl>().parse(Uri.parse(uri))!!, {}, {}, {})

        // Of "000000" and "111111", the one not equal to the real code is picked, so this code is
        // always wrong.
        open("lagomvpn://auth?tg_id=42&code=${if (code == "000000") "111111" else "000000"}")
        // A wrong code leaves the user unauthenticated.
        assertFalse(koin.get<AuthEventBus>().isAuthenticated.value)
        open("lagomvpn://auth?tg_id=42&code=$code")
        assertTrue(koin.get<AuthEventBus>().isAuthenticated.value)
    }
}
