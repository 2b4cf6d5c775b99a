package com.telmevik.lagomvpn.analytics.domain.model

// Analytics event: its name and the parameters sent with it
sealed class MetricaEvent(val name: String, val params: Map<String, String>? = null){

    // Appear - экран отписки появляется.
    data class UnsubStepTwoAppear(val tariff: String) :
        MetricaEvent("unsub_step_2_appear", mapOf("tarif" to tariff))

    // Событие keep_pro на шаге 2 отписки
    data class UnsubStepTwoKeepPro(val tariff: String) :
        MetricaEvent("unsub_step_2_keep_pro", mapOf("tarif" to tariff))

    // Reason_choose - выбор/ввод причины отписки
    data class UnsubStepTwoReasonChoose(
        val tariff: String,
        val reason: String
    ) : MetricaEvent(
        "unsub_step_2_reason_choose",
        mapOf("tarif" to tariff, "reason" to reason)
    )

    // Событие keep_pro на шаге 3 отписки, с причиной
    data class UnsubStepThreeKeepPro(
        val tariff: String,
        val reason: String
    ) : MetricaEvent(
        "unsub_step_3_keep_pro",
        mapOf("tarif" to tariff, "reason" to reason)
    )

    /**
     * The screen parameter is fixed to "profile"; callers cannot set it.
     */
    data object WebClickoutButtonTap : MetricaEvent(
        "webClickout_button_tap",
        mapOf("screen" to "profile")
    )

    /**
     * Unlike WebClickoutButtonTap, the screen comes from the caller, so one event name covers taps
     * from any screen passed in.
     */
    data class UnsubStepZeroTap(val tariff: String, val screen: String) :
        MetricaEvent("unsub_step_0_tap", mapOf("tarif" to tariff, "screen" to screen))

    data class UnsubSupportStepZeroTap(val tariff: String) :
        MetricaEvent("unsub_support_step_0_tap", mapOf("tarif" to tariff))

    data class WebViewAppear(val screen: String) :
        MetricaEvent("webView_appear", mapOf("screen" to screen))

    /**
     * Objects created without a map leave params null, not empty, so any consumer must handle
     * null.
     */
    data object WhitelistScreenAppear : MetricaEvent("whitelist_screen_appear")
    data object WhitelistButtonTap : MetricaEvent("whitelist_button_tap")
    /**
     * Params hold only strings, so the switch state is sent as "on" or "off" rather than as a
     * Boolean.
     */
    data class WhitelistSwitchTap(val isOn: Boolean) : MetricaEvent("whitelist_switch_tap", mapOf("state" to if (isOn) "on" else "off"))
    data object WhitelistOfferwalButtonTap : MetricaEvent("whitelist_offerwal_button_tap")

    data object WhitelistClosedTap  : MetricaEvent("whitelist_closed_tap")
    data object WhitelistNoShowTap  : MetricaEvent("whitelist_no_show_tap")

    data object UpdateCtaSheetAppear : MetricaEvent("updateCTA_sheet_appear")
    data object UpdateCtaButtonTap   : MetricaEvent("updateCTA_button_tap")

}
