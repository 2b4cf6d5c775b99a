package com.telmevik.lagomvpn.analytics.domain.model

// Analytics events for the enter-code, error, explainer, feedback, first-subscription, free-traffic and
// giveaway screens. Each one passes its event name and optional parameters to the base class.
sealed class MetricaEvent(val name: String, val params: Map<String, String>? = null) {

    /**
     * Events without parameters leave params null rather than an empty map, so consumers must
     * handle null.
     */
    data object ErrorSheetAppear : MetricaEvent("error_sheet_appear")

    data object ExplainerSheetAppear : MetricaEvent("explainer_sheet_appear")

    data object ExplainerSheetButtonTap : MetricaEvent("tgExplainerSheet_button_tap")

    data object FirstSuccessfulSub : MetricaEvent("first_successful_sub")

    /**
     * The reported name is this string literal, not the object name, so renaming the object keeps
     * the same event.
     */
    data object EnterCodeScreenAppear : MetricaEvent("qr-pinScreen_appear")

    data object FeedbackSheetAppear : MetricaEvent("feedback_sheet_appear")

    data object FaqProButtonTap : MetricaEvent("faq_pro_button_tap")

    data object FreeTrafIsOverSheetAppear : MetricaEvent("freeTrafIsOver_sheet_appear")

    data class FreeTrafIsExplainerSheetAppear(val trafficLimit: String) :
        MetricaEvent("freeTrafIsExplainer_sheet_appear", mapOf("traffic_limit" to trafficLimit))

    data object GiveawayPageClose : MetricaEvent("giveaway_page_close")

    data object GiveawayRulesButtonTap : MetricaEvent("giveaway_rules_button_tap")

    /**
     * Both values go into params unchecked, so an empty string is sent as an empty value.
     */
    data class GiveawayTaskButtonTap(val buttonStatus: String, val buttonTask: String) :
        MetricaEvent(
            "giveaway_task_button_tap",
            mapOf(
                "button_status" to buttonStatus,
                "button_task" to buttonTask
            )
        )

    data object GiveawayDetailsButtonTap : MetricaEvent("giveaway_details_button_tap")

    data object GiveawayRulesAppear : MetricaEvent("giveaway_rules_appear")

    /**
     * The keys "tarif" and "sub" are sent exactly as written, so renaming the properties leaves
     * the reported keys unchanged.
     */
    data class GiveawayPageAppear(val tarif: String, val sub: String) :
        MetricaEvent(
            "giveaway_page_appear",
            mapOf(
                "tarif" to tarif,
                "sub" to sub
            )
        )

    data object GiveawayEndscreenAppear : MetricaEvent("giveaway_endscreen_appear")

    data object GiveawayOnboardAppear : MetricaEvent("giveaway_onboard_appear")

    data object GiveawayOnboardButtonTap : MetricaEvent("giveaway_onboard_button_tap")

    data object GiveawayFullscreenButtonTap : MetricaEvent("giveaway_fullscreen_button_tap")

    data object GiveawayFullscreenClose : MetricaEvent("giveaway_fullscreen_close")

    data object GiveawayGiftGuarantee : MetricaEvent("giveaway_gift_guarantee")

}
