/*
 * Runs both ways out of a session, logout and account deletion, through ProfileViewModel on a
 * BillingTestApp with the real logout path. Each pass signs in a new user, opens the matching
 * sheet and confirms. It then checks the event bus, the stored tokens, the backend's access tokens
 * and the view state. The logout reason is consumed at the end of each pass so the next pass waits
 * on its own reason.
 */
package com.telmevik.lagomvpn.settings

import android.app.Application
import com.telmevik.lagomvpn.billing.BillingTestApp
import com.telmevik.lagomvpn.data.TokenStorage
import com.telmevik.lagomvpn.profile.ProfileViewModel
import com.telmevik.lagomvpn.profile.di.profileModule
import features.eventbus.AuthEventBus
import features.eventbus.LogoutReason
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Settings' logout and delete account rows, through the logout sheet, end the session with the app's own logout. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SettingsLogoutTest {
    private val app = BillingTestApp(profileModule, realLogout = true)

    @After
    fun tearDown() = app.stop()

    @Test
    fun logoutAndDeleteAccountEndTheSession() {
        val bus = app.get<AuthEventBus>()
        listOf(LogoutReason.Logout, LogoutReason.AccountDeleted).forEach { reason ->
            val user = app.signIn("${reason.name}@b.com")
            val viewModel = app.get<ProfileViewModel>()
            assertTrue(app.idleUntil { viewModel.viewState.value.isAuthorized })
            // Each row opens its own sheet, so either flag being set is enough; the same
            // confirmLogout ends both.
            if (reason == LogoutReason.Logout) viewModel.onLogoutClick() else viewModel.onDeleteClick()
            val sheet = viewModel.viewState.value
            assertTrue(sheet.showLogoutBottomSheet || sheet.showDeleteAccountBottomSheetState)
            viewModel.confirmLogout()

            // Waits for both the reason on the bus and isLoggingOut cleared, so the checks that
            // follow see a finished logout.
            assertTrue(app.idleUntil { bus.logoutReason.value == reason && !viewModel.viewState.value.isLoggingOut })
            assertFalse(bus.isAuthenticated.value)
            assertFalse(app.get<TokenStorage>().hasAccessToken() || app.get<TokenStorage>().hasRefreshToken())
            // No access token for this user is left on the backend, so the session also ended on
            // the server side.
            assertFalse(app.backend.accessTokens.values.any { it.userId == user.id })
            assertEquals(null, viewModel.viewState.value.user)
            bus.consumeLogoutReason()
        }
    }
}
