/*
 * Sends analytics events, purchase revenue and user profile attributes to AppMetrica, and keeps
 * the Crashlytics and Sentry user ids matched to the AppMetrica profile id. The service holds
 * three pieces of state: the cached user, the last profile id sent, and the normalized country.
 * reportUser caches the user, sets the profile id only when it changes, and sends a profile built
 * by buildUserProfile, which reads the stored country. reportCountryAndroid updates that country
 * and sends the profile again for the cached user, or sends a country-only profile if there is no
 * user yet. clearUser resets the cached user and the profile id, so the next reportUser sets the
 * ids again.
 */
package com.telmevik.lagomvpn.analytics.data.service

import android.content.Context
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.telmevik.lagomvpn.analytics.domain.model.CommonEventInfo
import com.telmevik.lagomvpn.analytics.domain.model.MetricaEvent
import com.telmevik.lagomvpn.analytics.domain.model.PurchaseRevenue
import com.telmevik.lagomvpn.data.User
import com.telmevik.lagomvpn.data.prefs.RegionPreferencesStore
import io.appmetrica.analytics.AppMetrica
import io.appmetrica.analytics.Revenue
import io.appmetrica.analytics.StartupParamsCallback
import io.appmetrica.analytics.profile.Attribute
import io.appmetrica.analytics.profile.UserProfile
import io.sentry.Sentry
import java.security.MessageDigest
import java.util.Currency
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject

class AppMetricsAnalyticsService(
    private val appContext: Context,
    private val infoProvider: () -> CommonEventInfo,
    private val regionPreferencesStore: RegionPreferencesStore,
) {

    /**
     * Last user passed to reportUser; reportCountryAndroid and a no-argument reportUser reuse it
     * until clearUser.
     */
    private var user: User? = null
    /**
     * Profile id last sent to AppMetrica, Crashlytics and Sentry; setProfileIdIfChanged compares
     * against it to skip repeated calls.
     */
    private var lastProfileId: String? = null
    /**
     * Seeded from the stored region, so buildUserProfile has a country before reportCountryAndroid
     * is first called; a stored " se " becomes "SE".
     */
    private var countryAndroid: String? = regionPreferencesStore.selectedRegionCode
        ?.normalizeCountryCode()

    fun printInfo() {
    }

    private fun logEvent(name: String, params: Map<String, String>) {
        // Common info is added after the event params, so a key present in both ends up with the
        // common value.
        val merged: MutableMap<String, Any> = params.toMutableMap()
        val info = infoProvider.invoke()
        merged.putAll(info.toMap())

        AppMetrica.reportEvent(
            name,
            merged.takeIf { it.isNotEmpty() },
        )
    }

    fun log(ev: MetricaEvent) = logEvent(ev.name, ev.params.orEmpty())

    fun reportPurchase(
        event: MetricaEvent.PurchaseSuccess,
        transactionId: String,
        revenue: PurchaseRevenue?,
    ) {
        log(event)
        // Without revenue, only the event is logged; an unknown currency code makes
        // Currency.getInstance throw, runCatching turns that into null, and the revenue is
        // skipped.
        val safeRevenue: PurchaseRevenue = revenue ?: return
        val currency = runCatching {
            Currency.getInstance(safeRevenue.currencyCode)
        }.getOrNull() ?: return

        val revenuePayload = JSONObject()
            .put("OrderID", transactionId)
            .put("source", event.provider)

        // The price goes in as micros with a quantity of 1, and the JSON payload links the revenue
        // to the transaction id and the provider.
        val appMetricsRevenue = Revenue.newBuilder(safeRevenue.priceMicros, currency)
            .withQuantity(1)
            .withProductID(safeRevenue.productId)
            .withPayload(revenuePayload.toString())
            .build()

        AppMetrica.reportRevenue(appMetricsRevenue)
    }

    fun reportUser(user: User? = this.user) {
        // Both a call with no argument and an explicit null fall back to the cached user; if no
        // user is cached, nothing is sent.
        val profileUser = user ?: this.user
        val activeUser = profileUser ?: return
        this.user = activeUser
        setProfileIdIfChanged(activeUser.id)
        AppMetrica.reportUserProfile(
            buildUserProfile(activeUser),
        )
        logCountrySentWithProfile(activeUser.id)
    }

    fun reportCountryAndroid(regionCode: String?) {
        val normalizedCountry = regionCode.normalizeCountryCode()
        // An invalid or null code also clears the stored country, so buildUserProfile later falls
        // back to the region store.
        countryAndroid = normalizedCountry
        if (normalizedCountry == null) {
            return
        }
        logCountryAttributePrepared(normalizedCountry)

        val activeUser = this.user
        if (activeUser != null) {
            AppMetrica.reportUserProfile(
                buildUserProfile(activeUser),
            )
            logCountrySentWithProfile(activeUser.id)
            return
        }

        // With no user yet, only the country attribute is sent, and the profile id is left as it
        // is.
        AppMetrica.reportUserProfile(
            UserProfile.newBuilder()
                .apply(Attribute.customString(COUNTRY_ANDROID_ATTRIBUTE).withValue(normalizedCountry))
                .build(),
        )
        logCountrySentWithoutProfileId()
    }

    fun clearUser() {
        user = null
        // Resetting this lets the next reportUser set the profile id again, even when it is the
        // same id.
        lastProfileId = null

        FirebaseCrashlytics.getInstance().setUserId("")
        Sentry.setUser(null)
    }

    /**
     * Suspends until AppMetrica answers. Both the success and the error callback resume with the
     * result's device id hash, or with null. The isActive check prevents resuming after
     * cancellation or a second time.
     */
    suspend fun awaitDeviceIdHash(): String? = suspendCancellableCoroutine { cont ->
        AppMetrica.requestStartupParams(
            appContext,
            object : StartupParamsCallback {
                override fun onReceive(result: StartupParamsCallback.Result?) {
                    if (cont.isActive) {
                        cont.resume(result?.deviceIdHash)
                    }
                }

                override fun onRequestError(
                    reason: StartupParamsCallback.Reason,
                    result: StartupParamsCallback.Result?,
                ) {
                    if (cont.isActive) {
                        cont.resume(result?.deviceIdHash)
                    }
                }
            },
            listOf("appmetrica_device_id_hash"),
        )
    }


    private fun setProfileIdIfChanged(profileId: String) {
        if (lastProfileId == profileId) {
            return
        }

        lastProfileId = profileId
        AppMetrica.setUserProfileID(profileId)

        FirebaseCrashlytics.getInstance().setUserId(profileId)
        Sentry.setUser(
            io.sentry.protocol.User().apply {
                id = profileId
            },
        )
    }

    private fun buildUserProfile(currentUser: User): UserProfile {
        // Re-reads the region store when countryAndroid is null, for example after
        // reportCountryAndroid received an invalid code.
        val countryFallback = countryAndroid ?: regionPreferencesStore
            .selectedRegionCode
            .normalizeCountryCode()
        // Read on each build, so every profile sent carries the current notification setting.
        val notificationsEnabled = NotificationManagerCompat.from(appContext).areNotificationsEnabled()

        val builder = UserProfile.newBuilder()
        currentUser.username?.let { username ->
            builder.apply(Attribute.name().withValue(username))
        }
        currentUser.deviceId?.let { deviceId ->
            builder.apply(Attribute.customString("device_id").withValue(deviceId))
        }
        countryFallback?.let { country ->
            builder.apply(Attribute.customString(COUNTRY_ANDROID_ATTRIBUTE).withValue(country))
        }
        currentUser.email?.let { email ->
            // AppMetrica 7.6.0 has no Attribute.emailHash(): the hash goes as a custom string.
            builder.apply(Attribute.customString("email_hash").withValue(email.trim().lowercase().sha256()))
        }
        // When both username and tgId are present, only the hashed username is sent. Otherwise
        // tg_linked is sent: true for tgId 5 with no username, false for username "x" with no
        // tgId.
        if (currentUser.username != null && currentUser.tgId != null) {
            builder.apply(
                Attribute.customString("telegram_login_hash").withValue(currentUser.username.sha256()),
            )
        } else {
            builder.apply(Attribute.customBoolean("tg_linked").withValue(currentUser.tgId != null))
        }
        builder.apply(Attribute.notificationsEnabled().withValue(notificationsEnabled))

        return builder.build()
    }

    private fun logCountryAttributePrepared(countryCode: String) {
    }

    private fun logCountrySentWithProfile(profileId: String) {
    }

    private fun logCountrySentWithoutProfileId() {
    }

    companion object {
        private const val COUNTRY_ANDROID_ATTRIBUTE = "country_android"
        fun create(
            appContext: Context,
            infoProvider: () -> CommonEventInfo,
            regionPreferencesStore: RegionPreferencesStore,
        ): AppMetricsAnalyticsService = AppMetricsAnalyticsService(
            appContext = appContext,
            infoProvider = infoProvider,
            regionPreferencesStore = regionPreferencesStore,
        )
    }
}

/**
 * Hashes the string's UTF-8 bytes and formats each byte as two lowercase hex digits, giving a
 * 64-character string.
 */
private fun String.sha256(): String =
    MessageDigest.getInstance("SHA-256").digest(toByteArray()).joinToString("") { "%02x".format(it) }

// Trimmed two-letter code in upper case, or null for anything else.
private fun String?.normalizeCountryCode(): String? {
    // For example, "gb " becomes "GB", while "GBR" or "" gives null.
    return this
        ?.trim()
        ?.takeIf { it.length == 2 }
        ?.uppercase(Locale.ROOT)
}
