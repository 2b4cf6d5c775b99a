/*
 * Ties the paywall to fixed TariffCatalog ids and turns a tariff into a payment link. The paywall
 * reads its current set of three ids, the retention check tests membership in a private set of
 * discounted ids, and createPaymentUrl appends one start query parameter to the base URL. For the
 * TV platform and tariff id X, that parameter reads start=pay_tv_X.
 */
package com.fenvimex.lagomvpn.billing

import android.net.Uri
import feature.payment.domain.TariffCatalog

/**
 * The tariff ids the paywall sells and the rules built on them; the ids are those of
 * [TariffCatalog].
 */
object TariffConstants {

    /** The one-, three- and twelve-month tariffs that the paywall offers. */
    data class PaywallTariffSet(val oneMonth: String, val threeMonths: String, val oneYear: String)

    /** The platform a payment link is made for; [startPrefix] leads its bot start parameter. */
    enum class PaymentPlatform(val startPrefix: String) { TV("pay_tv") }

    /** The set whose prices the paywall shows (the `*_increase_40` price strings). */
    fun getCurrentPaywallTariffSet(): PaywallTariffSet = PaywallTariffSet(
        oneMonth = TariffCatalog.PRO_ONE_MONTH_INCREASE_40_PERCENT,
        threeMonths = TariffCatalog.PRO_THREE_MONTHS_INCREASE_40_PERCENT,
        oneYear = TariffCatalog.PRO_YEAR_INCREASE_40_PERCENT,
    )

    /** The discounted tariffs offered to keep a leaving user (the one-time offer). */
    private val retentionTariffIds = setOf(
        TariffCatalog.PRO_ONE_MONTH_LIMITED_10_PERCENT,
        TariffCatalog.PRO_THREE_MONTHS_LIMITED_10_PERCENT,
        TariffCatalog.PRO_YEAR_LIMITED_10_PERCENT,
    )

    /**
     * A null id is never in the set, so null gives false; only the three limited-10-percent ids
     * give true.
     */
    fun isRetentionTariff(tariffId: String?): Boolean = tariffId in retentionTariffIds

    /** [baseUrl] with the start parameter `<prefix>_<tariffId>`, as the TV auth link is built. */
    fun createPaymentUrl(baseUrl: String, tariffId: String, platform: PaymentPlatform): String =
        Uri.parse(baseUrl).buildUpon()
            .appendQueryParameter("start", "${platform.startPrefix}_$tariffId")
            .build()
            .toString()
}
