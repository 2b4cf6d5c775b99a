/*
 * Declares the calls that record user actions and screen appearances across the main, profile,
 * whitelist, offerwall, connection, purchase and banner flows, in addition to what MetricsUseCase
 * declares. Each method takes only the values its event needs. Only purchaseSuccess is suspending.
 */
package com.telmevik.lagomvpn.analytics.domain.usecases

import com.telmevik.lagomvpn.analytics.domain.model.PurchaseRevenue

interface MainMetricsUseCase : MetricsUseCase {
    fun mainScreenAppear(sub: String)
    fun logAuthorizationSucceed()
    fun logLocationPickerButtonTap(sub: String)
    fun logProfileButtonTap(sub: String)
    fun logChooseLocationButtonTap(sub: String, server: String)
    fun offerwalButtonTap(screen: String)
    fun webViewAppear(screen: String)
    /**
     * provider defaults to "UKASSA" when omitted; Kotlin forbids overrides from redeclaring this
     * default.
     */
    fun purchaseButtonTap(tariff: String, location: String, provider: String = "UKASSA")
    /**
     * Callable only from a coroutine or another suspend function; revenue may be null, which
     * implementations must accept.
     */
    suspend fun purchaseSuccess(tariff: String, provider: String, transactionId: String, revenue: PurchaseRevenue?)
    fun profileScreenAppear(authorized: Boolean, sub: String)
    fun logProfileExitButtonTap(sub: String)
    fun logTrafficLimitButtonTap()
    fun logTgChannelButtonTap(sub: String)
    fun logHelpButtonTap(sub: String)
    fun logRateUsButtonTap(sub: String)
    fun logRateUsStoreButtonTap()
    fun whitelistScreenAppear()
    fun whitelistButtonTap()
    fun whitelistSwitchTap(isOn: Boolean)
    fun whitelistOfferwalButtonTap()
    fun whitelistClosedTap()
    fun whitelistNoShowTap()
    fun offerwallTarifButtonTap(tariff: String, location: String)
    fun logErrorSheetAppear()
    fun logFeedbackSheetAppear()
    fun logUpdateCtaSheetAppear()
    fun logUpdateCtaButtonTap()
    fun logRateUsSheetAppear()
    fun logRateUsStarTap(rating: Int)
    fun rateUsStoreSheetAppear()
    fun logLocationPickerSheetAppear(sub: String)
    fun logLocationPickerSheetPingButtonTap()
    fun logAutolocationToggleTap(enabled: Boolean)
    fun freeTrafIsExplainerSheetAppear(trafficLimit: String)
    fun trialTrafIsExplainerSheetAppear(trafficLimit: String)
    fun freeTrafIsOverSheetAppear()
    /**
     * Only type is required; the trial and ab details default to null.
     */
    fun offerwallAppear(type: String, trialPeriod: String? = null, trialPrice: String? = null, ab: String? = null)
    fun offerwallClosed()
    /**
     * The four connection events take a nullable sub, unlike most events here, so they can be
     * reported without a subscription value.
     */
    fun connectionStart(authorized: Boolean, sub: String?)
    fun connectionEnd(authorized: Boolean, sub: String?)
    fun connectionSuccess(authorized: Boolean, sub: String?)
    fun connectionError(authorized: Boolean, sub: String?)
    fun enterCodeScreenAppear()
    fun qrAuthScreenAppear()
    fun transferToFree(location: String)
    fun issuePaymentBankSheetAppear()
    fun proSheetAppear()
    fun limitedOfferwallAppear(variant: String)
    fun limitedOfferwallClosed()
    fun limitedOfferwallPurchaseButtonTap()
    fun chooseInaccessableLocationButtonTap(server: String)
    fun skipButtonTap()
    fun firstSuccessfulSub()
    fun bannerImpression(screen: String, locked: String, position: String, sub: String, bannerId: String, bannerName: String)
    /**
     * Here bannerName comes before bannerId, the reverse of bannerImpression and bannerTap; both
     * are Strings, so swapped positional arguments still compile.
     */
    fun bannerClose(screen: String, locked: String, position: String, sub: String, bannerName: String, bannerId: String)
    fun bannerTap(screen: String, locked: String, position: String, sub: String, bannerId: String, bannerName: String)
}
