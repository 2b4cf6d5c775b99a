package com.telmevik.lagomvpn.analytics.domain.model

/**
 * Events without parameters leave params null, not an empty map.
 */
sealed class MetricaEvent(
    open val name: String,
    open val params: Map<String, String>? = null,
) {

    data object ShareButtonTap : MetricaEvent("share_button_tap", mapOf("screen" to "profile"))

    data object ShareInputButtonTap : MetricaEvent(
        "shareInput_button_tap",
        mapOf("screen" to "profile"),
    )

    data class RateUsButtonTap(val sub: String) : MetricaEvent(
        "rateUs_button_tap",
        mapOf("sub" to sub, "screen" to "main"),
    )

    data object RateUsSheetAppear : MetricaEvent("rateUs_sheet_appear")

    /**
     * params holds only strings, so a score of 5 is sent as "5".
     */
    data class RateUsStarTap(val score: Int) : MetricaEvent(
        "rateUs_star_tap",
        mapOf("score" to score.toString()),
    )

    data object RateUsStoreSheetAppear : MetricaEvent("rateUsStore_sheet_appear")

    data object RateUsStoreButtonTap : MetricaEvent("rateUsStore_button_tap")

    data object SkipButtonTap : MetricaEvent(
        "skip_button_tap",
        mapOf("screen" to "onboarding"),
    )

    data class TgChannelButtonTap(val sub: String) : MetricaEvent(
        "tgChannel_button_tap",
        mapOf("sub" to sub, "screen" to "main"),
    )

    data class TransferToFreeButtonTap(val location: String) : MetricaEvent(
        "transfer-to-free_button_tap",
        mapOf("location" to location),
    )

    data class TrialTrafIsExplainerSheetAppear(val trafficLimit: String) : MetricaEvent(
        "trialTrafIsExplainer_sheet_appear",
        mapOf("traffic_limit" to trafficLimit),
    )

    data object TrafficLimitButtonTap : MetricaEvent(
        "trafficLimit_button_tap",
        mapOf("screen" to "main"),
    )

    /**
     * The parameter key is spelled "tarif", unlike the property name. Keep the key as it is so it
     * stays the same as in the other unsubscribe events.
     */
    data class UnsubButtonTap(val tariff: String) : MetricaEvent(
        "unsub_button_tap",
        mapOf("tarif" to tariff),
    )

    data class UnsubReactivationMainScreenButtonTap(val tariff: String) : MetricaEvent(
        "Unsub_reactivation_main_screen_button_tap",
        mapOf("tarif" to tariff),
    )

    data class UnsubClose(val tariff: String, val screen: String) : MetricaEvent(
        "unsub_close",
        mapOf("tarif" to tariff, "screen" to screen),
    )

    data object RegionSelectionScreenAppear : MetricaEvent("regionSelectionScreen_appear")

    data object RegionAutoDetected : MetricaEvent("regionAutoDetected")

}
