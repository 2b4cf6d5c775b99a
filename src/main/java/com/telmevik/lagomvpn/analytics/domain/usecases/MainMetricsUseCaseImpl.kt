/*
 * Turns screen, button, purchase and connection happenings into analytics events and hands them to
 * two services. Nearly every method builds one MetricaEvent from its arguments and passes it to
 * the app-metrics service's log. offerwallAppear, purchaseButtonTap and logAuthorizationSucceed
 * also send an AdjustEvent to the Adjust service first. purchaseSuccess takes a separate path: it
 * asks PurchaseAnalyticsStore whether the transaction is new, reports it with revenue through
 * reportPurchase, and logs failures instead of throwing them. Apart from that store the class
 * keeps no state, so the logging calls can be made in any order.
 */
package com.telmevik.lagomvpn.analytics.domain.usecases

import android.util.Log
import com.telmevik.lagomvpn.analytics.data.service.AdjustAnalyticsService
import com.telmevik.lagomvpn.analytics.data.service.AppMetricsAnalyticsService
import com.telmevik.lagomvpn.analytics.domain.model.AdjustEvent
import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent
import com.telmevik.lagomvpn.analytics.domain.model.PurchaseRevenue
import com.telmevik.lagomvpn.data.prefs.PurchaseAnalyticsStore
import java.math.BigDecimal
import java.util.concurrent.CancellationException

/**
 * Holds only the three injected collaborators and implements MainMetricsUseCase by forwarding each
 * call to them.
 */
class MainMetricsUseCaseImpl(
    private val appMetricsAnalyticsService: AppMetricsAnalyticsService,
    private val adjustAnalyticsService: AdjustAnalyticsService,
    private val purchaseAnalyticsStore: PurchaseAnalyticsStore,
) : MainMetricsUseCase {

    override fun offerwallAppear(
        type: String,
        trialPeriod: String?,
        trialPrice: String?,
        ab: String?,
    ) {
        // The Adjust event takes no parameters, so type, trialPeriod, trialPrice and ab reach only
        // the metrics event, which receives the nullable values unchanged.
        adjustAnalyticsService.log(AdjustEvent.OfferwallAppear)
        appMetricsAnalyticsService.log(MetricaEvent.OfferwallAppear(type, trialPeriod, trialPrice, ab))
    }

    override fun offerwallTarifButtonTap(tariff: String, location: String) {
        appMetricsAnalyticsService.log(MetricaEvent.OfferwallTariffButtonTap(tariff, location))
    }

    override fun freeTrafIsOverSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.FreeTrafIsOverSheetAppear)
    }

    override fun freeTrafIsExplainerSheetAppear(trafficLimit: String) {
        appMetricsAnalyticsService.log(MetricaEvent.FreeTrafIsExplainerSheetAppear(trafficLimit = trafficLimit))
    }

    override fun trialTrafIsExplainerSheetAppear(trafficLimit: String) {
        appMetricsAnalyticsService.log(MetricaEvent.TrialTrafIsExplainerSheetAppear(trafficLimit = trafficLimit))
    }

    override fun offerwalButtonTap(screen: String) {
        appMetricsAnalyticsService.log(MetricaEvent.OfferwallButtonTap(screen = screen))
    }

    override fun transferToFree(location: String) {
        appMetricsAnalyticsService.log(MetricaEvent.TransferToFreeButtonTap(location = location))
    }

    override fun purchaseButtonTap(tariff: String, location: String, provider: String) {
        appMetricsAnalyticsService.log(
            MetricaEvent.PurchaseButtonTap(
                tariff = tariff,
                location = location,
                provider = provider
            )
        )
        // Adjust receives tariff and location but not provider, which only the metrics event
        // carries.
        adjustAnalyticsService.log(AdjustEvent.PurchaseButtonTap(tariff = tariff, location = location))
    }

    /**
     * Any failure from the store or the report is logged and swallowed here, so callers never see
     * an analytics exception, while cancellation still propagates.
     */
    override suspend fun purchaseSuccess(
        tariff: String,
        provider: String,
        transactionId: String,
        revenue: PurchaseRevenue?
    ) {
        // The try wraps the marking as well as the report, so a transaction that was marked before
        // reportPurchase threw stays marked, and a repeat call with the same id returns early
        // without reporting.
        try {
            // Reports each transaction only once; false means it was already reported.
            val shouldReport = purchaseAnalyticsStore.markReported(transactionId)
            if (!shouldReport) return

            // With a null revenue both price and currency are null and the event goes out without
            // an amount. Otherwise price is the micros value rendered by formatPrice, so 4990000
            // becomes "4.99".
            appMetricsAnalyticsService.reportPurchase(
                event = MetricaEvent.PurchaseSuccess(
                    tariff = tariff,
                    provider = provider,
                    price = revenue?.let { formatPrice(it.priceMicros) },
                    currency = revenue?.currencyCode
                ),
                transactionId = transactionId,
                revenue = revenue
            )
        } catch (throwable: Throwable) {
            // Kotlin's coroutine CancellationException is this same JVM class, so rethrowing it
            // lets a cancelled caller stop instead of having the cancellation logged as an error.
            if (throwable is CancellationException) throw throwable
            Log.e("MainMetricsUseCase", "purchaseSuccess failed", throwable)
        }
    }

    /**
     * Converts micro-units to a decimal string exactly, without floating point. 4990000 moves six
     * places to 4.990000 and strips to "4.99". 10000000 strips to 1E+1, which toPlainString prints
     * as "10" rather than in exponent form.
     */
    private fun formatPrice(priceMicros: Long): String {
        return BigDecimal.valueOf(priceMicros)
            .movePointLeft(6)
            .stripTrailingZeros()
            .toPlainString()
    }


    override fun rateUsStoreSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.RateUsStoreSheetAppear)
    }

    override fun logRateUsStoreButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.RateUsStoreButtonTap)
    }

    override fun logRateUsSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.RateUsSheetAppear)
    }

    override fun logRateUsStarTap(rating: Int) {
        // The rating is sent under the event's score field, and no range check is made here.
        appMetricsAnalyticsService.log(MetricaEvent.RateUsStarTap(score = rating))
    }

    override fun logLocationPickerSheetAppear(sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.LocationPickerSheetAppear(sub))
    }

    override fun logLocationPickerSheetPingButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.LocationPickerSheetPingButtonTap)
    }

    override fun logChooseLocationButtonTap(sub: String, server: String) {
        appMetricsAnalyticsService.log(MetricaEvent.ChooseLocationButtonTap(sub = sub, server = server))
    }

    override fun logAutolocationToggleTap(enabled: Boolean) {
        appMetricsAnalyticsService.log(MetricaEvent.AutolocationToggleTap(value = enabled))
    }

    override fun logLocationPickerButtonTap(sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.LocationPickerButtonTap(sub = sub))
    }

    override fun chooseInaccessableLocationButtonTap(server: String) {
        appMetricsAnalyticsService.log(MetricaEvent.ChooseInaccessableLocationButtonTap(server = server))
    }

    /**
     * Sent to both services, Adjust first. Neither call is guarded, so an exception from the
     * Adjust call would skip the metrics event.
     */
    override fun logAuthorizationSucceed() {
        adjustAnalyticsService.log(AdjustEvent.AuthorizationSucceed)
        appMetricsAnalyticsService.log(MetricaEvent.AuthorizationSucceed)
    }

    override fun profileScreenAppear(authorized: Boolean, sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.ProfileScreenAppear(authorized = authorized, sub = sub))
    }

    override fun logProfileButtonTap(sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.ProfileButtonTap(sub = sub))
    }

    override fun logProfileExitButtonTap(sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.ProfileExitButtonTap(sub = sub))
    }

    override fun logTgChannelButtonTap(sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.TgChannelButtonTap(sub = sub))
    }

    override fun logHelpButtonTap(sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.HelpButtonTap(sub = sub))
    }

    override fun logRateUsButtonTap(sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.RateUsButtonTap(sub = sub))
    }

    override fun logTrafficLimitButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.TrafficLimitButtonTap)
    }

    override fun logUpdateCtaSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.UpdateCtaSheetAppear)
    }

    override fun logUpdateCtaButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.UpdateCtaButtonTap)
    }

    override fun logFeedbackSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.FeedbackSheetAppear)
    }

    override fun logErrorSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.ErrorSheetAppear)
    }

    /**
     * variant is passed positionally as the event's constructor argument.
     */
    override fun limitedOfferwallAppear(variant: String) {
        appMetricsAnalyticsService.log(MetricaEvent.LimitedOfferwallAppear(variant))
    }

    override fun limitedOfferwallPurchaseButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.LimitedOfferwallPurchaseButtonTap)
    }

    override fun limitedOfferwallClosed() {
        appMetricsAnalyticsService.log(MetricaEvent.LimitedOfferwallClosed)
    }

    override fun offerwallClosed() {
        appMetricsAnalyticsService.log(MetricaEvent.OfferwallClosed)
    }

    override fun qrAuthScreenAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.QrAuthScreenAppear)
    }

    override fun enterCodeScreenAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.EnterCodeScreenAppear)
    }

    override fun explainerSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.ExplainerSheetAppear)
    }

    override fun explainerSheetButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.ExplainerSheetButtonTap)
    }

    override fun issuePaymentBankSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.IssuePaymentBankSheetAppear)
    }

    /**
     * Nothing here checks whether this is the first subscription. Every call logs the event, so
     * the caller decides when it applies.
     */
    override fun firstSuccessfulSub() {
        appMetricsAnalyticsService.log(MetricaEvent.FirstSuccessfulSub)
    }

    override fun whitelistSwitchTap(isOn: Boolean) {
        appMetricsAnalyticsService.log(MetricaEvent.WhitelistSwitchTap(isOn = isOn))
    }

    override fun whitelistScreenAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.WhitelistScreenAppear)
    }

    override fun whitelistNoShowTap() {
        appMetricsAnalyticsService.log(MetricaEvent.WhitelistNoShowTap)
    }

    override fun whitelistButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.WhitelistButtonTap)
    }

    override fun whitelistClosedTap() {
        appMetricsAnalyticsService.log(MetricaEvent.WhitelistClosedTap)
    }

    override fun whitelistOfferwalButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.WhitelistOfferwalButtonTap)
    }

    /**
     * bannerImpression and bannerTap pass the same six fields by name, so the order of parameters
     * in the event constructors does not matter.
     */
    override fun bannerImpression(
        screen: String,
        locked: String,
        position: String,
        sub: String,
        bannerId: String,
        bannerName: String
    ) {
        appMetricsAnalyticsService.log(
            MetricaEvent.BannerImpression(
                screen = screen,
                locked = locked,
                position = position,
                sub = sub,
                bannerId = bannerId,
                bannerName = bannerName
            )
        )
    }

    override fun bannerTap(
        screen: String,
        locked: String,
        position: String,
        sub: String,
        bannerId: String,
        bannerName: String
    ) {
        appMetricsAnalyticsService.log(
            MetricaEvent.BannerTap(
                screen = screen,
                locked = locked,
                position = position,
                sub = sub,
                bannerId = bannerId,
                bannerName = bannerName
            )
        )
    }

    override fun bannerClose(
        screen: String,
        locked: String,
        position: String,
        sub: String,
        bannerName: String,
        bannerId: String
    ) {
        // Unlike the two banner methods above, these arguments are positional, and this method
        // takes bannerName before bannerId. They therefore bind in whatever order BannerClose's
        // constructor declares.
        appMetricsAnalyticsService.log(
            MetricaEvent.BannerClose(
                screen,
                locked,
                position,
                sub,
                bannerName,
                bannerId
            )
        )
    }

    override fun proSheetAppear() {
        appMetricsAnalyticsService.log(MetricaEvent.ProSheetAppear)
    }

    override fun webViewAppear(screen: String) {
        appMetricsAnalyticsService.log(MetricaEvent.WebViewAppear(screen = screen))
    }

    override fun skipButtonTap() {
        appMetricsAnalyticsService.log(MetricaEvent.SkipButtonTap)
    }

    override fun mainScreenAppear(sub: String) {
        appMetricsAnalyticsService.log(MetricaEvent.MainScreenAppear(sub))
    }

    /**
     * orEmpty turns a null sub into an empty string, so all four connection events carry a
     * non-null sub alongside the authorized flag.
     */
    override fun connectionStart(authorized: Boolean, sub: String?) {
        appMetricsAnalyticsService.log(MetricaEvent.ConnectionStart(authorized, sub.orEmpty()))
    }

    override fun connectionEnd(authorized: Boolean, sub: String?) {
        appMetricsAnalyticsService.log(MetricaEvent.ConnectionEnd(authorized, sub.orEmpty()))
    }

    override fun connectionSuccess(authorized: Boolean, sub: String?) {
        appMetricsAnalyticsService.log(MetricaEvent.ConnectionSuccess(authorized, sub.orEmpty()))
    }

    override fun connectionError(authorized: Boolean, sub: String?) {
        appMetricsAnalyticsService.log(MetricaEvent.ConnectionError(authorized, sub.orEmpty()))
    }
}
