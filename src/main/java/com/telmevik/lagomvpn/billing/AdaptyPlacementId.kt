/*
 * String constants for Adapty placement ids, one per entry point: main screen, whitelist, the free
 * traffic sheets, server picker, profile, settings, the FAQ buttons and a manual call. They are
 * compared as plain strings, so spelling and case must match exactly.
 */
package com.telmevik.lagomvpn.billing

object AdaptyPlacementId {
    const val MAIN = "MainScreen_offerwall_button_tap"
    const val WHITELIST_AUTO_ACCESS = "whitelist_auto_access_offerwall_button_tap"
    const val FREE_TRAFFIC_OVER = "freeTrafIsOver_sheet_offerwall_button_tap"
    const val FREE_TRAFFIC_EXPLAINER = "freeTrafIsExplainer_sheet_offerwall_button_tap"
    const val SERVER_PICKER = "server_picker_sheet_offerwall_button_tap"
    const val PROFILE = "Profile_screen_offerwall_button_tap"
    const val SETTINGS = "settings_screen_offerwall_button_tap"
    const val SUPPORT_FAQ = "support_faq_button_tap"
    const val SETTINGS_FAQ = "settings_screen_faq_button_tap"
    const val MANUAL = "manual-call"
}
