package com.telmevik.lagomvpn.analytics.domain.model

// Each event type passes its event name and optional parameters to the superclass.
sealed class MetricaEvent(val name: String, val params: Map<String, String>? = null) {

    // mainScreen
    data class MainScreenAppear(val sub: String) : MetricaEvent(
        "mainScreen_appear",
        params = mapOf("sub" to sub)
    )

    data class LocationPickerButtonTap(val sub: String) : MetricaEvent(
        "locationPicker_button_tap",
        params = mapOf("sub" to sub)
    )

    /**
     * The screen value is always "main" and does not come from any argument.
     */
    data class HelpButtonTap(val sub: String) : MetricaEvent(
        "help_button_tap",
        params = mapOf("sub" to sub, "screen" to "main")
    )

    data class LocationPickerSheetAppear(val sub: String) : MetricaEvent(
        "locationPickerSheet_appear",
        params = mapOf("sub" to sub)
    )

    /**
     * Objects without parameters pass nothing, so params stays null rather than becoming an empty
     * map, and readers of params must handle null.
     */
    data object LocationPickerSheetPingButtonTap : MetricaEvent(
        "locationPickerSheet_ping_button_tap"
    )

    data class OfferwallAppear(
        val type: String,
        val trialPeriod: String? = null,
        val trialPrice: String? = null,
        val ab: String? = null
    ) : MetricaEvent(
        name = "offerwall_appear",
        params = buildMap {
            put("type", type)
            /**
             * Optional fields are added only when non-null, so a missing trial period, trial price
             * or ab value leaves its key out of the map rather than sending null. The type key is
             * always present.
             */
            trialPeriod?.let { put("trial_period", it) }
            trialPrice?.let { put("trial_price", it) }
            ab?.let { put("ab", it) }
        }
    )

    data class OfferwallButtonTap(val screen: String) : MetricaEvent(
        "offerwall_button_tap",
        params = mapOf("screen" to screen)
    )

    data class OfferwallTariffButtonTap(val tariff: String, val location: String) : MetricaEvent(
        "offerwallTarif_button_tap",
        params = mapOf("tariff" to tariff, "location" to location)
    )

    data object OfferwallClosed : MetricaEvent("offerwall_closed")

    data class LimitedOfferwallAppear(val variant: String) : MetricaEvent(
        "limited_offerwall_appear",
        params = mapOf("variant" to variant)
    )

    data object LimitedOfferwallPurchaseButtonTap : MetricaEvent("limited_offerwall_purchase_button_tap")

    data object LimitedOfferwallClosed : MetricaEvent("limited_offerwall_closed")

    data object OnboardingAllowPrePushButtonTap : MetricaEvent("onboarding_allow_pre-push_button_tap")

    data object GiveawayTaskBuyProAppear : MetricaEvent("giveaway_task_buypro_appear")

    data object IssuePaymentBankSheetAppear : MetricaEvent("IssuePaymentBank_sheet_appear")

}
