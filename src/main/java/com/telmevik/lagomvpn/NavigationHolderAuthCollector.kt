/*
 * Reacts to authentication-state emissions by moving the navigation graph between the login and
 * main screens. A false value logs the Adapty user out and sends the user to login, while true
 * identifies the Adapty user and opens the main screen. Both branches return early when the
 * current destination already fits, so repeated emissions do not stack duplicate navigations.
 */
package com.telmevik.lagomvpn

import android.util.Log
import androidx.navigation.NavGraph.Companion.findStartDestination
import androidx.navigation.NavHostController
import com.adapty.Adapty
import com.adapty.utils.ErrorCallback
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.first

internal class NavigationHolderAuthCollector(
    private val navController: NavHostController,
    private val activity: MainActivity,
    private val onboardingSnapshot: OnboardingExperimentSnapshot,
) : FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        // Wait until the navigation graph has a back stack entry before navigating
        if (navController.currentBackStackEntry == null) {
            navController.currentBackStackEntryFlow.first()
        }
        if (!value) {
            Adapty.logout(
                ErrorCallback { e ->
                    if (e != null) {
                        Log.w("MainActivity", "Adapty.logout failed", e)
                    }
                },
            )
            val currentRoute = navController.currentDestination?.route
            // True when a payment is recorded but no session is active; it is compared with the
            // current entry's postPaid argument and passed to the login route builder.
            val paywallPost = activity.paymentStore.didPay && !activity.hasActiveSession()
            val loginBase = activity.matchesBaseRoute(currentRoute, "login_screen")
            val currentPostPaid =
                navController.currentBackStackEntry?.arguments?.getBoolean("postPaid") ?: false
            // Skip when already on login with the same flag; for example, didPay true with no
            // session gives true, so a login entry whose postPaid is false gets replaced.
            if (loginBase && currentPostPaid == paywallPost) {
                return
            }
            Log.d("NavigationHolder", "Logout event received, navigating to login screen")
            navController.navigate(activity.unauthenticatedLoginRoute(paywallPost)) {
                // Pops every entry, so the login destination is left as the only entry on the
                // stack.
                popUpTo(0) { inclusive = true }
                launchSingleTop = true
            }
        } else {
            activity.mainEntryCoordinator.identifyAdaptyUser()
            val currentRoute = navController.currentDestination?.route
            if (activity.matchesBaseRoute(currentRoute, "main_screen")) {
                return
            }
            // During first run, users in the onboarding-after-auth cohort are left on their
            // current destination.
            if (activity.vm.isFirstRun.value == true &&
                onboardingSnapshot.isOnboardingAfterAuthCohort
            ) {
                return
            }
            Log.d("NavigationHolder", "Login event received, navigating to main screen")
            navController.navigate("main_screen") {
                popUpTo(navController.graph.findStartDestination().id) {
                    inclusive = true
                }
                launchSingleTop = true
            }
        }
    }
}
