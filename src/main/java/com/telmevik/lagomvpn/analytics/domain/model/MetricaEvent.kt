/*
 * Defines every analytics event as a closed family of subtypes, each fixing its event name string
 * and building its string-to-string parameter map when it is constructed. Subtypes with no
 * parameters are data objects that pass only a name, so their params stay null rather than
 * becoming an empty map. Subtypes with parameters are data classes that convert their inputs to
 * strings: booleans become "yes"/"no" or "on"/"off", integers use toString, and nullable values
 * are left out through buildMap. Some events also add a constant "screen" key that callers cannot
 * change. Because the base class is sealed, a Kotlin when expression over it must cover every
 * subtype.
 */
package com.telmevik.lagomvpn.analytics.domain.model

// Analytics events; each passes its event name and parameters to the base class.
sealed class MetricaEvent(
    val name: String,
    val params: Map<String, String>? = null
) {

    /**
     * No params argument is passed, so params is null here. Code that reads params must handle
     * null as well as a map.
     */
    data object ChooseRegionButtonTap : MetricaEvent("chooseRegion_button_tap")

    /**
     * The authorized flag is sent as a string, not a boolean. For example, ConnectionStart(true,
     * "pro") produces {"authorized": "yes", "sub": "pro"}, and false produces "no".
     */
    data class ConnectionStart(val authorized: Boolean, val sub: String) : MetricaEvent(
        name = "connection_start",
        params = mapOf(
            "authorized" to if (authorized) "yes" else "no",
            "sub" to sub
        )
    )

    /**
     * Has the same keys and conversion as ConnectionStart. Data class equality compares only
     * authorized and sub, because name and params belong to the base constructor and are not
     * properties of this class.
     */
    data class ConnectionSuccess(val authorized: Boolean, val sub: String) : MetricaEvent(
        name = "connection_success",
        params = mapOf(
            "authorized" to if (authorized) "yes" else "no",
            "sub" to sub
        )
    )

    /**
     * The map is built once, when the event is constructed. It does not change after that even if
     * the caller's values do.
     */
    data class ConnectionError(val authorized: Boolean, val sub: String) : MetricaEvent(
        name = "connection_error",
        params = mapOf(
            "authorized" to if (authorized) "yes" else "no",
            "sub" to sub
        )
    )

    /**
     * Shares the authorized/sub shape of the other three connection events, so the four can be
     * compared side by side by their "sub" value.
     */
    data class ConnectionEnd(val authorized: Boolean, val sub: String) : MetricaEvent(
        name = "connection_end",
        params = mapOf(
            "authorized" to if (authorized) "yes" else "no",
            "sub" to sub
        )
    )

    /**
     * Sends both sub and server. The trailing comma inside mapOf is accepted by Kotlin and adds no
     * entry.
     */
    data class ChooseLocationButtonTap(val sub: String, val server: String) : MetricaEvent(
        name = "chooseLocation_button_tap",
        params = mapOf(
            "sub" to sub,
            "server" to server,
        )
    )

    /**
     * Unlike ChooseLocationButtonTap, this event carries only "server" and no "sub" key.
     */
    data class ChooseInaccessableLocationButtonTap(val server: String) : MetricaEvent(
        name = "chooseLocation_inaccessable_button_tap",
        params = mapOf(
            "server" to server,
        )
    )

    /**
     * mapOf keeps insertion order, so "banner_name" comes before "banner_id" in params even though
     * bannerId is the earlier constructor argument. The locked and position values are passed
     * through unconverted.
     */
    data class BannerImpression(
        val screen: String,
        val locked: String,
        val position: String,
        val sub: String,
        val bannerId: String,
        val bannerName: String,
    ) : MetricaEvent(
        name = "banner_impression",
        params = mapOf(
            "screen" to screen,
            "locked" to locked,
            "position" to position,
            "sub" to sub,
            "banner_name" to bannerName,
            "banner_id" to bannerId,
        )
    )

    /**
     * Has the same six keys as BannerImpression and the same constructor order, bannerId then
     * bannerName. Callers that pass arguments by position to both this class and BannerClose must
     * swap the last two.
     */
    data class BannerTap(
        val screen: String,
        val locked: String,
        val position: String,
        val sub: String,
        val bannerId: String,
        val bannerName: String,
    ) : MetricaEvent(
        name = "banner_tap",
        params = mapOf(
            "screen" to screen,
            "locked" to locked,
            "position" to position,
            "sub" to sub,
            "banner_name" to bannerName,
            "banner_id" to bannerId,
        )
    )


    // Analytics events for the enter-code, error, explainer, feedback, first-subscription, free-traffic and
    // giveaway screens. Each one passes its event name and optional parameters to the base class.


    data object ErrorSheetAppear : MetricaEvent("error_sheet_appear")

    /**
     * A singleton event. Every use shares one instance with a null params.
     */
    data object ExplainerSheetAppear : MetricaEvent("explainer_sheet_appear")

    /**
     * The sent name starts with "tg", which does not appear in the object's identifier. The string
     * literal is what gets reported.
     */
    data object ExplainerSheetButtonTap : MetricaEvent("tgExplainerSheet_button_tap")

    data object FirstSuccessfulSub : MetricaEvent("first_successful_sub")

    /**
     * The event name contains a hyphen and mixed case. Names are sent exactly as written and are
     * never normalized.
     */
    data object EnterCodeScreenAppear : MetricaEvent("qr-pinScreen_appear")

    data object FeedbackSheetAppear : MetricaEvent("feedback_sheet_appear")

    data object FaqProButtonTap : MetricaEvent("faq_pro_button_tap")

    data object FreeTrafIsOverSheetAppear : MetricaEvent("freeTrafIsOver_sheet_appear")

    /**
     * The traffic limit is passed positionally as the second base-constructor argument, under the
     * key "traffic_limit". It is sent as given, without any unit conversion.
     */
    data class FreeTrafIsExplainerSheetAppear(val trafficLimit: String) :
        MetricaEvent("freeTrafIsExplainer_sheet_appear", mapOf("traffic_limit" to trafficLimit))

    data object GiveawayPageClose : MetricaEvent("giveaway_page_close")

    data object GiveawayRulesButtonTap : MetricaEvent("giveaway_rules_button_tap")

    /**
     * Both values go through unchanged under snake_case keys.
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
     * The key is spelled "tarif", like the unsubscribe events. OfferwallTariffButtonTap and
     * PurchaseButtonTap use "tariff" instead.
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


    // Each event type passes its event name and optional parameters to the superclass.


    // mainScreen
    data class MainScreenAppear(val sub: String) : MetricaEvent(
        "mainScreen_appear",
        params = mapOf("sub" to sub)
    )

    /**
     * Carries only the "sub" key.
     */
    data class LocationPickerButtonTap(val sub: String) : MetricaEvent(
        "locationPicker_button_tap",
        params = mapOf("sub" to sub)
    )

    /**
     * "screen" is always "main" for this event. Callers supply only sub.
     */
    data class HelpButtonTap(val sub: String) : MetricaEvent(
        "help_button_tap",
        params = mapOf("sub" to sub, "screen" to "main")
    )

    data class LocationPickerSheetAppear(val sub: String) : MetricaEvent(
        "locationPickerSheet_appear",
        params = mapOf("sub" to sub)
    )

    data object LocationPickerSheetPingButtonTap : MetricaEvent(
        "locationPickerSheet_ping_button_tap"
    )

    /**
     * The three trailing properties default to null and are sent only when set. For example,
     * OfferwallAppear("x") yields {"type": "x"}, and adding ab = "b" yields {"type": "x", "ab":
     * "b"}.
     */
    data class OfferwallAppear(
        val type: String,
        val trialPeriod: String? = null,
        val trialPrice: String? = null,
        val ab: String? = null
    ) : MetricaEvent(
        name = "offerwall_appear",
        params = buildMap {
            // "type" is always present, because it is the only parameter that is not nullable.
            put("type", type)
            // let runs only for a non-null value, so a missing value means the key is absent,
            // never mapped to null. This keeps params a Map<String, String>.
            trialPeriod?.let { put("trial_period", it) }
            trialPrice?.let { put("trial_price", it) }
            ab?.let { put("ab", it) }
        }
    )

    /**
     * The screen value is supplied by the caller here, while several other events hard-code it.
     */
    data class OfferwallButtonTap(val screen: String) : MetricaEvent(
        "offerwall_button_tap",
        params = mapOf("screen" to screen)
    )

    /**
     * Uses the key "tariff", not "tarif".
     */
    data class OfferwallTariffButtonTap(val tariff: String, val location: String) : MetricaEvent(
        "offerwallTarif_button_tap",
        params = mapOf("tariff" to tariff, "location" to location)
    )

    /**
     * Reported when the offerwall is dismissed. It carries no parameters.
     */
    data object OfferwallClosed : MetricaEvent("offerwall_closed")

    /**
     * Sends the variant string under the key "variant".
     */
    data class LimitedOfferwallAppear(val variant: String) : MetricaEvent(
        "limited_offerwall_appear",
        params = mapOf("variant" to variant)
    )

    data object LimitedOfferwallPurchaseButtonTap : MetricaEvent("limited_offerwall_purchase_button_tap")

    data object LimitedOfferwallClosed : MetricaEvent("limited_offerwall_closed")

    /**
     * The name includes a hyphen in "pre-push", which is sent verbatim.
     */
    data object OnboardingAllowPrePushButtonTap : MetricaEvent("onboarding_allow_pre-push_button_tap")

    data object GiveawayTaskBuyProAppear : MetricaEvent("giveaway_task_buypro_appear")

    data object IssuePaymentBankSheetAppear : MetricaEvent("IssuePaymentBank_sheet_appear")




    /**
     * A data object with a fixed map. The single instance always reports "screen" = "profile".
     */
    data object ShareButtonTap : MetricaEvent("share_button_tap", mapOf("screen" to "profile"))

    /**
     * Like ShareButtonTap, it has a constant profile screen and no caller input.
     */
    data object ShareInputButtonTap : MetricaEvent(
        "shareInput_button_tap",
        mapOf("screen" to "profile"),
    )

    /**
     * Adds a constant "screen" = "main" next to the caller's sub.
     */
    data class RateUsButtonTap(val sub: String) : MetricaEvent(
        "rateUs_button_tap",
        mapOf("sub" to sub, "screen" to "main"),
    )

    data object RateUsSheetAppear : MetricaEvent("rateUs_sheet_appear")

    /**
     * The score is turned into text with no range check. For example, 5 gives "5" and -1 gives
     * "-1".
     */
    data class RateUsStarTap(val score: Int) : MetricaEvent(
        "rateUs_star_tap",
        mapOf("score" to score.toString()),
    )

    /**
     * A parameterless event. It is separate from RateUsSheetAppear and has its own name.
     */
    data object RateUsStoreSheetAppear : MetricaEvent("rateUsStore_sheet_appear")

    data object RateUsStoreButtonTap : MetricaEvent("rateUsStore_button_tap")

    /**
     * Always tagged with "screen" = "onboarding".
     */
    data object SkipButtonTap : MetricaEvent(
        "skip_button_tap",
        mapOf("screen" to "onboarding"),
    )

    /**
     * Same shape as RateUsButtonTap: the caller's sub plus "screen" = "main".
     */
    data class TgChannelButtonTap(val sub: String) : MetricaEvent(
        "tgChannel_button_tap",
        mapOf("sub" to sub, "screen" to "main"),
    )

    /**
     * The event name uses hyphens, and "location" is passed through unchanged.
     */
    data class TransferToFreeButtonTap(val location: String) : MetricaEvent(
        "transfer-to-free_button_tap",
        mapOf("location" to location),
    )

    /**
     * Same single-key shape as FreeTrafIsExplainerSheetAppear, sent under a different event name.
     */
    data class TrialTrafIsExplainerSheetAppear(val trafficLimit: String) : MetricaEvent(
        "trialTrafIsExplainer_sheet_appear",
        mapOf("traffic_limit" to trafficLimit),
    )

    /**
     * A constant map with "screen" = "main". There is no caller input.
     */
    data object TrafficLimitButtonTap : MetricaEvent(
        "trafficLimit_button_tap",
        mapOf("screen" to "main"),
    )

    /**
     * The property is named tariff, but the key sent is "tarif".
     */
    data class UnsubButtonTap(val tariff: String) : MetricaEvent(
        "unsub_button_tap",
        mapOf("tarif" to tariff),
    )

    /**
     * The event name starts with an uppercase "Unsub", unlike unsub_button_tap. Case is preserved
     * when the name is sent.
     */
    data class UnsubReactivationMainScreenButtonTap(val tariff: String) : MetricaEvent(
        "Unsub_reactivation_main_screen_button_tap",
        mapOf("tarif" to tariff),
    )

    /**
     * The caller supplies both values. "screen" here is not fixed.
     */
    data class UnsubClose(val tariff: String, val screen: String) : MetricaEvent(
        "unsub_close",
        mapOf("tarif" to tariff, "screen" to screen),
    )

    /**
     * A parameterless singleton.
     */
    data object RegionSelectionScreenAppear : MetricaEvent("regionSelectionScreen_appear")

    /**
     * A camelCase name with no underscore, sent as written.
     */
    data object RegionAutoDetected : MetricaEvent("regionAutoDetected")


    // Nested event types for the unsubscribe flow (reactivation screens, settings button taps and the unsubscribe steps),
    // each carrying its tariff and, where needed, a reason.


    data class UnsubReactivationSettingsButtonTap(val tariff: String) : MetricaEvent("Unsub_reactivation_settings_button_tap", mapOf("tarif" to tariff))
    /**
     * Uses the same capitalized "Unsub_reactivation" prefix as the main-screen and settings
     * variants.
     */
    data class UnsubReactivationScreenAppear(val tariff: String) : MetricaEvent("Unsub_reactivation_screen_appear", mapOf("tarif" to tariff))
    /**
     * Shares its single "tarif" key with the other reactivation events.
     */
    data class UnsubReactivationScreenKeepPro(val tariff: String) : MetricaEvent("Unsub_reactivation_screen_keep_pro", mapOf("tarif" to tariff))

    /**
     * Lowercase "unsub" prefix, unlike the reactivation settings event above.
     */
    data class UnsubSettingsButtonTap(val tariff: String) : MetricaEvent("unsub_settings_button_tap", mapOf("tarif" to tariff))

    /**
     * Step numbers appear as digits in the name, here "unsub_step_1".
     */
    data class UnsubStepOneAppear(val tariff: String) : MetricaEvent("unsub_step_1_appear", mapOf("tarif" to tariff))
    /**
     * Step one keep_pro carries no reason.
     */
    data class UnsubStepOneKeepPro(val tariff: String) : MetricaEvent("unsub_step_1_keep_pro", mapOf("tarif" to tariff))

    /**
     * Step three adds the caller's "reason" string next to "tarif".
     */
    data class UnsubStepThreeAppear(val tariff: String, val reason: String) : MetricaEvent("unsub_step_3_appear", mapOf("tarif" to tariff, "reason" to reason))

    /**
     * Carries both tariff and reason, like step three.
     */
    data class UnsubStepFourAppear(val tariff: String, val reason: String) : MetricaEvent("unsub_step_4_appear", mapOf("tarif" to tariff, "reason" to reason))
    /**
     * Step four keep_pro keeps the reason. Step five below drops it.
     */
    data class UnsubStepFourKeepPro(val tariff: String, val reason: String) : MetricaEvent("unsub_step_4_keep_pro", mapOf("tarif" to tariff, "reason" to reason))

    /**
     * Step five events send only "tarif".
     */
    data class UnsubStepFiveAppear(val tariff: String) : MetricaEvent("unsub_step_5_appear", mapOf("tarif" to tariff))
    /**
     * Same single-key shape as the other step five events.
     */
    data class UnsubStepFiveKeepPro(val tariff: String) : MetricaEvent("unsub_step_5_keep_pro", mapOf("tarif" to tariff))
    /**
     * The last unsubscribe step event, with the key "tarif".
     */
    data class UnsubStepFiveChangedDecision(val tariff: String) : MetricaEvent("unsub_step_5_changed_decision", mapOf("tarif" to tariff))


    // Analytics event: its name and the parameters sent with it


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
     * A fixed "screen" = "profile" map, shared by the single instance.
     */
    data object WebClickoutButtonTap : MetricaEvent(
        "webClickout_button_tap",
        mapOf("screen" to "profile")
    )

    /**
     * The caller supplies both tariff and screen.
     */
    data class UnsubStepZeroTap(val tariff: String, val screen: String) :
        MetricaEvent("unsub_step_0_tap", mapOf("tarif" to tariff, "screen" to screen))

    /**
     * Carries only "tarif", with no screen.
     */
    data class UnsubSupportStepZeroTap(val tariff: String) :
        MetricaEvent("unsub_support_step_0_tap", mapOf("tarif" to tariff))

    /**
     * Sends the caller's screen value.
     */
    data class WebViewAppear(val screen: String) :
        MetricaEvent("webView_appear", mapOf("screen" to screen))

    /**
     * A parameterless singleton.
     */
    data object WhitelistScreenAppear : MetricaEvent("whitelist_screen_appear")
    /**
     * No parameters.
     */
    data object WhitelistButtonTap : MetricaEvent("whitelist_button_tap")
    /**
     * The boolean becomes "on" or "off" under the key "state". For example,
     * WhitelistSwitchTap(false) gives {"state": "off"}.
     */
    data class WhitelistSwitchTap(val isOn: Boolean) : MetricaEvent("whitelist_switch_tap", mapOf("state" to if (isOn) "on" else "off"))
    /**
     * The name is sent exactly as spelled, "offerwal".
     */
    data object WhitelistOfferwalButtonTap : MetricaEvent("whitelist_offerwal_button_tap")

    /**
     * A parameterless singleton.
     */
    data object WhitelistClosedTap  : MetricaEvent("whitelist_closed_tap")
    /**
     * No parameters.
     */
    data object WhitelistNoShowTap  : MetricaEvent("whitelist_no_show_tap")

    /**
     * The name mixes case ("updateCTA"), kept verbatim.
     */
    data object UpdateCtaSheetAppear : MetricaEvent("updateCTA_sheet_appear")
    /**
     * A parameterless singleton.
     */
    data object UpdateCtaButtonTap   : MetricaEvent("updateCTA_button_tap")

    // authorization
    data class AuthorizationMainScreenAppear(val flow: String) :
        MetricaEvent("authorization_mainScreen_appear", mapOf("flow" to flow))
    /**
     * Reported without parameters, unlike the main-screen event, which carries "flow".
     */
    data object AuthorizationCodeScreenAppear : MetricaEvent("authorization_codeScreen_appear")
    /**
     * The service string is passed through under "service".
     */
    data class AuthorizationOAuthButtonTap(val service: String) :
        MetricaEvent("authorization_oauth_button_tap", mapOf("service" to service))
    /**
     * Uses the same "service" key as the OAuth button tap, so the two can be matched.
     */
    data class AuthorizationOAuthSucceed(val service: String) :
        MetricaEvent("authorization_oauth_succeed", mapOf("service" to service))
    /**
     * A parameterless singleton.
     */
    data object AuthorizationMailSucceed : MetricaEvent("authorization_mail_succeed")
    data object AuthorizationContinueButtonTap : MetricaEvent("authorization_continue_button_tap")
    data object AuthorizationChangeMailButtonTap : MetricaEvent("authorization_changeMail_button_tap")
    data object AuthorizationSendNewCodeButtonTap : MetricaEvent("authorization_sendNewCode_button_tap")
    /**
     * The caller's state string is sent as-is under "state".
     */
    data class AuthorizationCodeInput(val state: String) :
        MetricaEvent("authorization_code_input", mapOf("state" to state))
    /**
     * No parameters.
     */
    data object AuthorizationLoaderAppear : MetricaEvent("authorization_loader_appear")
    data object AuthorizationSkipButtonTap : MetricaEvent("authorization_skip_button_tap")
    /**
     * A parameterless singleton.
     */
    data object AuthorizationSucceed : MetricaEvent("authorization_succeed")
    /**
     * A camelCase name, sent as written.
     */
    data object QrAuthScreenAppear : MetricaEvent("qrAuthScreen_appear")

    // onboarding
    data object OnboardingStart : MetricaEvent("onboarding_start")
    /**
     * Step events start at 2. OnboardingStart stands in for the first step.
     */
    data object OnboardingStep2Appear : MetricaEvent("onboarding_step_2_appear")
    data object OnboardingStep3Appear : MetricaEvent("onboarding_step_3_appear")
    data object OnboardingStep4Appear : MetricaEvent("onboarding_step_4_appear")
    data object OnboardingStep5Appear : MetricaEvent("onboarding_step_5_appear")
    /**
     * A parameterless singleton.
     */
    data object OnboardingShortPageAppear : MetricaEvent("onboarding_shortPage_appear")
    /**
     * The name contains a hyphen and is sent unchanged.
     */
    data object OnboardingSkipPrePushButtonTap : MetricaEvent("onboarding_skip_pre-push_button_tap")
    /**
     * No parameters.
     */
    data object PushPermissionRequest : MetricaEvent("push_permission_request")

    // profile
    data class ProfileScreenAppear(val authorized: Boolean, val sub: String) : MetricaEvent(
        "profileScreen_appear",
        mapOf("authorized" to if (authorized) "yes" else "no", "sub" to sub),
    )
    /**
     * Carries only "sub".
     */
    data class ProfileButtonTap(val sub: String) : MetricaEvent("profile_button_tap", mapOf("sub" to sub))
    /**
     * Carries only "sub".
     */
    data class ProfileExitButtonTap(val sub: String) :
        MetricaEvent("profile_exit_button_tap", mapOf("sub" to sub))
    /**
     * A parameterless singleton.
     */
    data object ProfileRegionChangeButtonTap : MetricaEvent("profile_regionChange_button_tap")
    /**
     * The value becomes "on" or "off" under "state", the same mapping as WhitelistSwitchTap.
     */
    data class AutolocationToggleTap(val value: Boolean) :
        MetricaEvent("autolocation_toggle_tap", mapOf("state" to if (value) "on" else "off"))

    // banners, paywall and purchase
    /**
     * Same keys as BannerTap; note bannerName comes before bannerId here.
     */
    data class BannerClose(
        val screen: String,
        val locked: String,
        val position: String,
        val sub: String,
        val bannerName: String,
        val bannerId: String,
    ) : MetricaEvent(
        name = "banner_close",
        params = mapOf(
            "screen" to screen,
            "locked" to locked,
            "position" to position,
            "sub" to sub,
            "banner_name" to bannerName,
            "banner_id" to bannerId,
        )
    )
    /**
     * A parameterless singleton.
     */
    data object PromoFullscreenAppear : MetricaEvent("promo_fullscreen_appear")
    /**
     * No parameters.
     */
    data object ProSheetAppear : MetricaEvent("pro_sheet_appear")
    /**
     * All three values are required and sent unchanged. "tariff" is spelled out here.
     */
    data class PurchaseButtonTap(val tariff: String, val location: String, val provider: String) : MetricaEvent(
        "purchase_button_tap",
        mapOf("tariff" to tariff, "location" to location, "provider" to provider),
    )

    /**
     * price and currency are left out when the store gave no revenue.
     */
    data class PurchaseSuccess(
        val tariff: String,
        val provider: String,
        val price: String?,
        val currency: String?,
    ) : MetricaEvent(
        name = "purchase_success",
        params = buildMap {
            // "tariff" and "provider" are always present, because neither is nullable.
            put("tariff", tariff)
            put("provider", provider)
            // Price and currency are checked separately. For example, PurchaseSuccess("t", "p",
            // null, "USD") sends tariff, provider and currency but no price.
            price?.let { put("price", it) }
            currency?.let { put("currency", it) }
        }
    )
}
