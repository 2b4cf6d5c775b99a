/*
 * Drives the login view model from loginModule without UI. The graph is built at construction, the
 * view model is resolved from it, and tearDown stops it. Tests call the view model's handlers and
 * poll its currentViewState together with koin.backend and koin.mailed, which show the users,
 * devices and mailed codes. Login counts as complete once the backend ties device-1 to the new
 * user.
 */
package com.telmevik.lagomvpn.onboarding.viewmodel

import android.os.Looper
import com.telmevik.lagomvpn.auth.AuthKoin
import com.telmevik.lagomvpn.data.prefs.UserPreferencesStore
import com.telmevik.lagomvpn.onboarding.di.loginModule
import com.telmevik.resources.R
import googlesignin.GoogleSignInProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent.get
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Email and code login: the login view model from loginModule in the app's graph, the backend stand-in behind. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class LoginViewModelTest {
    /**
     * Property initializers run in order, so the graph must exist before the next line resolves
     * the view model from it.
     */
    private val koin = AuthKoin(loginModule)
    private val vm = get<LoginViewModel>(LoginViewModel::class.java)
    /**
     * A getter, so every read sees the view model's latest state.
     */
    private val state get() = vm.currentViewState

    @After
    fun tearDown() = koin.stop()

    private fun waitFor(condition: () -> Boolean) {
        // Polls up to 100 times at 50 ms and idles the main looper between tries, so that work
        // posted to the main thread runs.
        repeat(100) { if (!condition()) Thread.sleep(50).also { shadowOf(Looper.getMainLooper()).idle() } }
        assertTrue(condition())
    }

    @Test
    fun emailIsCheckedThenTheMailedCodeLogsIn() {
        val invalid = koin.app.getString(R.string.auth_error_invalid_email_format)
        // Both addresses are rejected synchronously, so the error is checked straight after submit
        // with no wait.
        for (email in listOf("", "new@mail")) {
            vm.onEmailSubmit(email)
            assertEquals(invalid, state.emailInputState.errorMessage)
        }
        // A rejected address leads to no mailed code.
        assertTrue(koin.mailed.isEmpty())

        vm.onEmailSubmit("new@mail.com")
        waitFor { state.screenState == LoginScreenState.CODE_INPUT }
        val code = koin.mailed.single()
        // Picks a code that is sure to differ from the mailed one, so this attempt fails.
        vm.onCodeChange(if (code == "000000") "111111" else "000000")
        vm.onCodeSubmit()
        waitFor { state.codeInputState.error }
        // One failed attempt leaves 2, so the text is the plural string for quantity 2.
        assertEquals(koin.app.resources.getQuantityString(R.plurals.auth_error_otp_attempts_left, 2, 2), state.codeInputState.errorMessage)

        vm.onCodeChange(code)
        vm.onCodeSubmit()
        waitFor { state.isAuthenticated }
        val user = koin.backend.users.values.single { it.email == "new@mail.com" }
        // The backend's device map ties device-1 to the new user's id once login completes.
        waitFor { koin.backend.devices["device-1"] == user.id }
    }

    @Test
    fun aYandexTokenLogsInThroughTheIdTokenLogin() {
        vm.onYandexResult("yandex-access-token")
        // The user created for a Yandex login has an e-mail ending in @yandex.local.
        waitFor { koin.backend.users.values.any { it.email.orEmpty().endsWith("@yandex.local") } }
        val user = koin.backend.users.values.single { it.email.orEmpty().endsWith("@yandex.local") }
        waitFor { koin.backend.devices["device-1"] == user.id }
    }

    @Test
    fun googleSignInLogsInWithItsIdToken() {
        vm.onGoogleClick(koin.app)
        waitFor { koin.backend.users.values.any { it.email == GoogleSignInProvider.ACCOUNT } }
        val user = koin.backend.users.values.single { it.email == GoogleSignInProvider.ACCOUNT }
        waitFor { koin.backend.devices["device-1"] == user.id }
    }

    @Test
    fun aSkipIsKeptForTheNextStartAndLeadsToMainOrBackWhereLoginWasOpenedFrom() {
        val actions = mutableListOf<LoginAction>()
        // Collecting on Dispatchers.Unconfined starts at once, so no action emitted after this
        // line is missed; the job is cancelled at the end.
        val collecting = CoroutineScope(Dispatchers.Unconfined).launch { vm.actions.collect { actions += it } }
        vm.onSkipClick()
        waitFor { actions == listOf(LoginAction.NavigateToMain) }
        // A new UserPreferencesStore reads the saved flag from storage, not from the view model.
        assertTrue(UserPreferencesStore(koin.app).getDidSkipLogin()) // as the next start reads it
        vm.onSkipClick(returnToPrevious = true)
        waitFor { actions.last() == LoginAction.NavigateBack }
        collecting.cancel()
    }
}
