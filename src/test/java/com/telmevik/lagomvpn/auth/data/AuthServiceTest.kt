/*
 * Runs the app's AuthService through its network stack against AuthKoin's backend, which is
 * started before the service is fetched from Koin. Registration, verification and login must store
 * tokens. Each backend refusal, such as an unknown user, attempts left, an expired code, a code
 * already sent or a block, must reach the user as the same localized message the login screen
 * shows.
 */
package com.telmevik.lagomvpn.auth.data

import backend.Otp
import com.telmevik.lagomvpn.auth.AuthKoin
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.extensions.toUserFriendlyMessage
import com.telmevik.lagomvpn.util.network.CallResult
import com.telmevik.resources.R
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** The auth calls of the login flow, through the app's AuthService and network stack, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class AuthServiceTest {
    private val koin = AuthKoin()
    private val app = koin.app
    /**
     * koin is declared first, so Koin is running when this field is initialized.
     */
    private val auth = get<AuthService>(AuthService::class.java)

    @After
    fun tearDown() = koin.stop()

    /**
     * A Success here fails the test with a cast error.
     */
    private fun message(result: CallResult<*>) = (result as CallResult.Error).error.toUserFriendlyMessage(app)
    /**
     * getQuantityString formats n into the plural, so the expected text matches the app's.
     */
    private fun plural(res: Int, n: Int) = app.resources.getQuantityString(res, n, n)
    /**
     * The code not equal to the last mailed one, so it is always wrong.
     */
    private fun wrong() = if (koin.mailed.last() == "000000") "111111" else "000000"

    @Test
    fun signUpAndLoginByCodeStoreTheTokens() = runBlocking {
        // Registered with mixed case, while later calls use lower case, so the backend must match
        // the address regardless of case.
        assertTrue(auth.register("New@Mail.com") is CallResult.Success)
        assertTrue(auth.verifyEmail("New@Mail.com", koin.mailed.last()) is CallResult.Success)
        assertTrue(get<TokenStorage>(TokenStorage::class.java).hasRefreshToken())

        assertTrue(auth.generateCode("new@mail.com") is CallResult.Success)
        val token = (auth.login("new@mail.com", koin.mailed.last()) as CallResult.Success).data
        assertEquals(token.accessToken, get<TokenStorage>(TokenStorage::class.java).getAccessToken())
    }

    @Test
    fun backendRefusalsBecomeTheMessagesTheLoginScreenShows() = runBlocking {
        assertEquals(app.getString(R.string.auth_error_user_not_found), message(auth.generateCode("nobody@mail.com")))

        auth.register("a@mail.com")
        auth.verifyEmail("a@mail.com", wrong())
        // After one wrong attempt, the second wrong attempt reports 1 attempt left.
        assertEquals(plural(R.plurals.auth_error_otp_attempts_left, 1), message(auth.verifyEmail("a@mail.com", wrong())))
        val otp = koin.backend.codes.getValue("email:a@mail.com")
        // Moving sentAt back by 3600 s leaves the code otherwise unchanged but expired.
        koin.backend.codes["email:a@mail.com"] = Otp(otp.code, otp.sentAt.minusSeconds(3600), otp.target, otp.attemptsLeft)
        assertEquals(app.getString(R.string.auth_error_code_expired), message(auth.verifyEmail("a@mail.com", otp.code)))

        auth.register("b@mail.com")
        auth.verifyEmail("b@mail.com", koin.mailed.last())
        auth.generateCode("b@mail.com")
        // A second generateCode right after the first is refused as already sent.
        assertEquals(app.getString(R.string.auth_error_code_already_sent), message(auth.generateCode("b@mail.com")))
        repeat(2) { auth.login("b@mail.com", wrong()) }
        // After two wrong logins, the third reports a 5-minute block.
        assertEquals(plural(R.plurals.auth_error_otp_blocked_minutes, 5), message(auth.login("b@mail.com", wrong())))
    }
}
