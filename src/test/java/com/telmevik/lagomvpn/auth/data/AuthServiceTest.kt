package com.telmevik.lagomvpn.auth.data

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import backend.Backend
import backend.Otp
import com.google.firebase.FirebaseApp
import com.telmevik.lagomvpn.appModule
import com.telmevik.lagomvpn.auth.api.AuthApi
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.di.dataModule
import com.telmevik.lagomvpn.extensions.resource_provider.resourceProviderModule
import com.telmevik.lagomvpn.extensions.toUserFriendlyMessage
import com.telmevik.lagomvpn.network.TokenRefresher
import com.telmevik.lagomvpn.network.authServiceOf
import com.telmevik.lagomvpn.network.di.networkModule
import com.telmevik.lagomvpn.remote_config.di.remoteConfigModule
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.resources.R
import features.eventbus.AuthEventBus
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.core.module.dsl.bind
import org.koin.core.module.dsl.singleOf
import org.koin.dsl.module
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import util.debugging.debuggingModule

/** The auth calls of the login flow, through the app's AuthService and network stack, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AuthServiceTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val mailed = mutableListOf<String>()
    private val backend = Backend(0) { _, code -> mailed += code }.start()
    private val auth get() = get<AuthService>(AuthService::class.java)

    @Before
    fun setUp() {
        System.setProperty("remoteconfig.base_url", backend.baseUrl)
        startKoin {
            androidContext(app)
            modules(
                appModule, networkModule, dataModule, remoteConfigModule, debuggingModule, resourceProviderModule,
                // as mainModule declares them
                module {
                    single { AuthEventBus(get<TokenStorage>().sessionState) }
                    single<TokenRefresher> { AuthTokenRefresher(get(), get(), get(), get(), get(), get()) }
                    authServiceOf<AuthApi>()
                    singleOf(::AuthServiceImpl) { bind<AuthService>() }
                },
            )
        }
    }

    @After
    fun tearDown() {
        stopKoin()
        FirebaseApp.getApps(app).forEach { it.delete() }
        System.clearProperty("remoteconfig.base_url")
        backend.stop()
    }

    private fun message(result: CallResult<*>) = (result as CallResult.Error).error.toUserFriendlyMessage(app)
    private fun plural(res: Int, n: Int) = app.resources.getQuantityString(res, n, n)
    private fun wrong() = if (mailed.last() == "000000") "111111" else "000000"

    @Test
    fun signUpAndLoginByCodeStoreTheTokens() = runBlocking {
        assertTrue(auth.register("New@Mail.com") is CallResult.Success)
        assertTrue(auth.verifyEmail("New@Mail.com", mailed.last()) is CallResult.Success)
        assertTrue(get<TokenStorage>(TokenStorage::class.java).hasRefreshToken())

        assertTrue(auth.generateCode("new@mail.com") is CallResult.Success)
        val token = (auth.login("new@mail.com", mailed.last()) as CallResult.Success).data
        assertEquals(token.accessToken, get<TokenStorage>(TokenStorage::class.java).getAccessToken())
    }

    @Test
    fun backendRefusalsBecomeTheMessagesTheLoginScreenShows() = runBlocking {
        assertEquals(app.getString(R.string.auth_error_user_not_found), message(auth.generateCode("nobody@mail.com")))

        auth.register("a@mail.com")
        assertEquals(plural(R.plurals.auth_error_otp_attempts_left, 2), message(auth.verifyEmail("a@mail.com", wrong())))
        assertEquals(plural(R.plurals.auth_error_otp_attempts_left, 1), message(auth.verifyEmail("a@mail.com", wrong())))
        val otp = backend.codes.getValue("email:a@mail.com")
        backend.codes["email:a@mail.com"] = Otp(otp.code, otp.sentAt.minusSeconds(3600), otp.target, otp.attemptsLeft)
        assertEquals(app.getString(R.string.auth_error_code_expired), message(auth.verifyEmail("a@mail.com", otp.code)))

        auth.register("b@mail.com")
        auth.verifyEmail("b@mail.com", mailed.last())
        auth.generateCode("b@mail.com")
        assertEquals(app.getString(R.string.auth_error_code_already_sent), message(auth.generateCode("b@mail.com")))
        repeat(2) { auth.login("b@mail.com", wrong()) }
        assertEquals(plural(R.plurals.auth_error_otp_blocked_minutes, 5), message(auth.login("b@mail.com", wrong())))
    }
}
