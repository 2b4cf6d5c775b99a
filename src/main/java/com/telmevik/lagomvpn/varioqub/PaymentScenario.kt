/*
 * Raw payment flag values; Current is the registered fallback.
 */
package com.telmevik.lagomvpn.varioqub

enum class PaymentScenario(override val raw: String) : Variant {
    Current("0_current"),
    Scenario("2_scenario");
}
