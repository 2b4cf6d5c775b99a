package com.telmevik.lagomvpn.analytics.domain.model

// Nested event types for the unsubscribe flow (reactivation screens, settings button taps and the unsubscribe steps),
// each carrying its tariff and, where needed, a reason.
sealed class MetricaEvent(val name: String, val params: Map<String, Any?>? = null) {

    /**
     * Every event sends its tariff under the key "tarif", not "tariff". Renaming the Kotlin
     * property is harmless, but changing the map key changes what is reported.
     */
    data class UnsubReactivationSettingsButtonTap(val tariff: String) : MetricaEvent("Unsub_reactivation_settings_button_tap", mapOf("tarif" to tariff))
    data class UnsubReactivationScreenAppear(val tariff: String) : MetricaEvent("Unsub_reactivation_screen_appear", mapOf("tarif" to tariff))
    data class UnsubReactivationScreenKeepPro(val tariff: String) : MetricaEvent("Unsub_reactivation_screen_keep_pro", mapOf("tarif" to tariff))

    /**
     * These names begin with lowercase "unsub_", while the reactivation events above use "Unsub_".
     * Names are sent exactly as written.
     */
    data class UnsubSettingsButtonTap(val tariff: String) : MetricaEvent("unsub_settings_button_tap", mapOf("tarif" to tariff))

    data class UnsubStepOneAppear(val tariff: String) : MetricaEvent("unsub_step_1_appear", mapOf("tarif" to tariff))
    data class UnsubStepOneKeepPro(val tariff: String) : MetricaEvent("unsub_step_1_keep_pro", mapOf("tarif" to tariff))

    /**
     * Steps three and four also send the reason, as a second map entry.
     */
    data class UnsubStepThreeAppear(val tariff: String, val reason: String) : MetricaEvent("unsub_step_3_appear", mapOf("tarif" to tariff, "reason" to reason))

    data class UnsubStepFourAppear(val tariff: String, val reason: String) : MetricaEvent("unsub_step_4_appear", mapOf("tarif" to tariff, "reason" to reason))
    data class UnsubStepFourKeepPro(val tariff: String, val reason: String) : MetricaEvent("unsub_step_4_keep_pro", mapOf("tarif" to tariff, "reason" to reason))

    data class UnsubStepFiveAppear(val tariff: String) : MetricaEvent("unsub_step_5_appear", mapOf("tarif" to tariff))
    data class UnsubStepFiveKeepPro(val tariff: String) : MetricaEvent("unsub_step_5_keep_pro", mapOf("tarif" to tariff))
    data class UnsubStepFiveChangedDecision(val tariff: String) : MetricaEvent("unsub_step_5_changed_decision", mapOf("tarif" to tariff))

}
