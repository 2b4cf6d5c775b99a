/*
 * Central string constants for navigation: ARG_ names for arguments, bare screen routes, and
 * *_WITH_ARGS patterns where {name} marks a placeholder filled from the route. The builders in
 * Navigation.kt must produce strings whose keys and segments line up with these patterns. Most
 * patterns carry arguments as query keys, while PAYMENT_SCREEN_WITH_ARGS uses path segments that
 * every payment route fills.
 */
package com.telmevik.lagomvpn.navigation

object NavigationRoutes {
    /**
     * ARG_ values are the keys written into the route patterns below, so changing one changes
     * those patterns too.
     */
    const val ARG_FROM_ONBOARDING = "fromOnboarding"
    const val ARG_POST_PAID = "postPaid"
    const val ARG_PROFILE_SHARE = "profileShare"
    const val ARG_EMAIL_ONLY = "emailOnly"
    const val ARG_POST_PAYWALL = "postPaywall"
    const val ARG_FLOW = "flow"
    const val ARG_IS_CHANGE = "isChange"
    const val ARG_TARIFF_ID = "tariffId"
    const val ARG_PROVIDER_ID = "providerId"
    const val ARG_SHOW_BILLING = "showBilling"
    const val ARG_RAFFLE_SLUG = "raffleSlug"

    const val ONE_TIME_OFFER_SCREEN = "one_time_offer_screen"
    const val LOGIN_SCREEN = "login_screen"
    /**
     * Keys here are literal text, not ARG_ constants, so renaming an ARG_ value needs this string
     * changed by hand; loginRoute writes the same six keys.
     */
    const val LOGIN_SCREEN_WITH_ARGS =
        "$LOGIN_SCREEN?postPaid={postPaid}&profileShare={profileShare}&emailOnly={emailOnly}&postPaywall={postPaywall}&flow={flow}&fromOnboarding={fromOnboarding}"
    const val ONBOARDING_SCREEN = "onboarding_screen"
    const val SETTINGS_SCREEN = "settings_screen"
    const val PROFILE_SCREEN = "profile_screen"
    const val PRIVACY_POLICY_SCREEN = "privacy_policy_screen"
    const val MAIN_SCREEN = "main_screen"
    const val ALERT_SCREEN = "alert_screen"
    const val TERMS_OF_USE_SCREEN = "terms_of_use_screen"
    const val SUBSCRIPTION_PROMO_SCREEN = "subscription_promo_screen"
    const val ALERT_SCREEN_TITLE = "alert_screen_title"
    const val ALERT_SCREEN_DESCRIPTION = "alert_screen_description"
    const val SUPPORT_CHAT_SCREEN = "support_chat_screen"
    const val SUPPORT_AND_QUESTIONS_SCREEN = "support_and_questions_screen"
    const val APP_UPDATE = "app_update"
    const val ABOUT_APP_SCREEN = "about_app_screen"
    const val LANGUAGE_SCREEN = "language_screen"
    const val REGION_SELECTION_SCREEN = "region_selection_screen"
    /**
     * This uses the ARG_ constants declared above; a const val may only read ones declared before it.
     */
    const val REGION_SELECTION_SCREEN_WITH_ARGS =
        "$REGION_SELECTION_SCREEN?$ARG_FROM_ONBOARDING={$ARG_FROM_ONBOARDING}"
    const val CANCEL_PRO_SCREEN = "cancel_pro_screen"
    /**
     * Built from CANCEL_PRO_SCREEN, so it expands to cancel_pro_screen/reactivation and follows
     * any rename of the parent.
     */
    const val CANCEL_PRO_REACTIVATION_SCREEN = "$CANCEL_PRO_SCREEN/reactivation"
    const val RAFFLE_SCREEN = "raffle_screen"
    /**
     * Expands to raffle_screen?raffleSlug={raffleSlug}; raffleRoute either fills it or drops the
     * query.
     */
    const val RAFFLE_SCREEN_WITH_ARGS = "$RAFFLE_SCREEN?$ARG_RAFFLE_SLUG={$ARG_RAFFLE_SLUG}"
    const val RAFFLE_RULES_SCREEN = "raffle_rules_screen"
    const val RAFFLE_FINISHED_SCREEN = "raffle_finished_screen"
    const val RAFFLE_FINISHED_RULES_SCREEN = "raffle_finished_rules_screen"
    const val RAFFLE_FINISHED_SCREEN_WITH_ARGS =
        "$RAFFLE_FINISHED_SCREEN?$ARG_RAFFLE_SLUG={$ARG_RAFFLE_SLUG}"
    const val PAYMENT_SCREEN = "payment"
    /**
     * Expands to payment/{tariffId}/{providerId}; paymentRoute fills both segments with encoded
     * ids.
     */
    const val PAYMENT_SCREEN_WITH_ARGS = "$PAYMENT_SCREEN/{$ARG_TARIFF_ID}/{$ARG_PROVIDER_ID}"
    const val TV_AUTH_SCREEN = "tv_auth_screen"
    const val EMAIL_LINK_SCREEN = "email_link_screen"
    /**
     * Expands to email_link_screen?isChange={isChange}, which emailLinkRoute fills with true or
     * false.
     */
    const val EMAIL_LINK_SCREEN_WITH_ARGS = "$EMAIL_LINK_SCREEN?$ARG_IS_CHANGE={$ARG_IS_CHANGE}"

}
