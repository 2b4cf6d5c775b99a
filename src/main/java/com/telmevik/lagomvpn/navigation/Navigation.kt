/*
 * Provides NavController extensions that navigate to routes from NavigationRoutes, and builder
 * functions that fill in the placeholders of the matching *_WITH_ARGS patterns. Builders write
 * booleans as true or false and pass string values through Uri.encode, so characters such as & or
 * / in a value stay inside their query value or path segment. Extensions that take arguments
 * delegate to the builders, so each route string is assembled in one place.
 */
package com.telmevik.lagomvpn.navigation

import android.net.Uri
import androidx.navigation.NavController

fun NavController.navigateToProfile() {
    navigate(NavigationRoutes.PROFILE_SCREEN)
}

fun NavController.navigateToPrivacyPolicy() {
    navigate(NavigationRoutes.PRIVACY_POLICY_SCREEN)
}

fun NavController.navigateToTermOfUse() {
    navigate(NavigationRoutes.TERMS_OF_USE_SCREEN)
}

fun NavController.navigateToSupportChat() {
    navigate(NavigationRoutes.SUPPORT_CHAT_SCREEN)
}

fun NavController.navigateToSupportAndQuestions() {
    navigate(NavigationRoutes.SUPPORT_AND_QUESTIONS_SCREEN)
}

fun NavController.navigateToAppUpdate() {
    navigate(NavigationRoutes.APP_UPDATE)
}

fun NavController.navigateToAboutApp() {
    navigate(NavigationRoutes.ABOUT_APP_SCREEN)
}

fun NavController.navigateToLanguage() {
    navigate(NavigationRoutes.LANGUAGE_SCREEN)
}

fun NavController.navigateToRegionSelection(fromOnboarding: Boolean = false) {
    val route = regionSelectionRoute(fromOnboarding)
    // launchSingleTop stops a second call from stacking another copy when this destination is
    // already on top of the back stack.
    navigate(route) { launchSingleTop = true }
}

fun NavController.navigateToCancelPro() {
    navigate(NavigationRoutes.CANCEL_PRO_SCREEN)
}

fun NavController.navigateToLogin(
    postPaid: Boolean = false,
    profileShare: Boolean = false,
    emailOnly: Boolean = false,
    postPaywall: Boolean = false,
    flow: String = "",
) {
    // fromOnboarding is not passed, so this always builds the route with fromOnboarding=false.
    navigate(loginRoute(postPaid, profileShare, emailOnly, postPaywall, flow))
}

fun NavController.navigateToEmailLink(isChange: Boolean = false) {
    navigate(emailLinkRoute(isChange))
}

fun NavController.navigateToPayment(tariffId: String, providerId: String) {
    navigate(paymentRoute(tariffId, providerId))
}

fun loginRoute(
    postPaid: Boolean = false,
    profileShare: Boolean = false,
    emailOnly: Boolean = false,
    postPaywall: Boolean = false,
    flow: String = "",
    fromOnboarding: Boolean = false,
): String {
    // Encoding keeps & = ? from splitting the query; for example "a&b" becomes "a%26b".
    val encodedFlow = Uri.encode(flow)
    // Every key is always written, in the order of LOGIN_SCREEN_WITH_ARGS; with defaults this is
    // login_screen?postPaid=false&profileShare=false&emailOnly=false&postPaywall=false&flow=&fromOnboarding=false.
    return "${NavigationRoutes.LOGIN_SCREEN}?postPaid=$postPaid&profileShare=$profileShare&emailOnly=$emailOnly&postPaywall=$postPaywall&flow=$encodedFlow&fromOnboarding=$fromOnboarding"
}

fun regionSelectionRoute(fromOnboarding: Boolean = false): String {
    return "${NavigationRoutes.REGION_SELECTION_SCREEN}?${NavigationRoutes.ARG_FROM_ONBOARDING}=$fromOnboarding"
}

fun emailLinkRoute(isChange: Boolean = false): String {
    return "${NavigationRoutes.EMAIL_LINK_SCREEN}?${NavigationRoutes.ARG_IS_CHANGE}=$isChange"
}

fun paymentRoute(tariffId: String, providerId: String): String {
    // Both ids are path segments, so encoding stops a slash from adding a segment; tariffId "t/1"
    // becomes "t%2F1".
    return "${NavigationRoutes.PAYMENT_SCREEN}/${Uri.encode(tariffId)}/${Uri.encode(providerId)}"
}

fun raffleRoute(slug: String? = null): String {
    // A null or blank slug returns the bare route with no raffleSlug query at all.
    return if (slug.isNullOrBlank()) {
        NavigationRoutes.RAFFLE_SCREEN
    } else {
        "${NavigationRoutes.RAFFLE_SCREEN}?${NavigationRoutes.ARG_RAFFLE_SLUG}=${Uri.encode(slug)}"
    }
}

fun raffleFinishedRoute(slug: String? = null): String {
    // Same rule as raffleRoute: a null or blank slug gives the bare finished route.
    return if (slug.isNullOrBlank()) {
        NavigationRoutes.RAFFLE_FINISHED_SCREEN
    } else {
        "${NavigationRoutes.RAFFLE_FINISHED_SCREEN}?${NavigationRoutes.ARG_RAFFLE_SLUG}=${Uri.encode(slug)}"
    }
}
