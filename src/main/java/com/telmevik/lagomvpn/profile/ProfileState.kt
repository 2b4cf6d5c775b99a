/*
 * Holds the profile screen's state and computes its display values from it. The username, email
 * and Telegram id come from user first and fall back to the user inside the subscription data.
 * Tariff and renewal flags come only from the subscription data. Every derived value is a getter,
 * so it is recomputed from the current fields on each read.
 */
package com.telmevik.lagomvpn.profile

import com.telmevik.lagomvpn.data.User
import com.telmevik.lagomvpn.extensions.toDdMmYyyy
import com.telmevik.lagomvpn.subscription.domain.SubscriptionInfo
import com.telmevik.lagomvpn.subscription.domain.TrafficUsageInfo
import kotlin.math.roundToInt

/**
 * Состояние экрана профиля. [user] может отсутствовать; тогда username, email и tgId
 * берутся из данных подписки.
 */
data class ProfileState(
    val user: User? = null,
    val subscriptionInfo: SubscriptionInfo? = null,
    val trafficUsageInfo: TrafficUsageInfo = TrafficUsageInfo(0.0, 0.0),
    val isLoading: Boolean = false,
    val isLoggingOut: Boolean = false,
    val error: String? = null,
    val pendingTelegramBinding: Boolean = false,
    val isAuthorized: Boolean = false,
    val showCancelProDialog: Boolean = false,
    val showLogoutBottomSheet: Boolean = false,
    val showDeleteAccountBottomSheetState: Boolean = false,
    val telegramBindingLink: String? = null
) {
    // Сначала [user], иначе [SubscriptionInfo.user].
    private val resolvedUsername: String?
        get() = user?.username ?: subscriptionInfo?.user?.username

    /**
     * The fallback happens only when user or its email is null, so an empty email on user is kept
     * and not replaced by the subscription's email.
     */
    private val resolvedEmail: String?
        get() = user?.email ?: subscriptionInfo?.user?.email

    private val resolvedTelegramId: Long?
        get() = user?.tgId ?: subscriptionInfo?.user?.tgId

    val isPro: Boolean
        get() = subscriptionInfo?.tariff?.isPro == true

    /**
     * True for a paid Pro tariff whose renewal is off. It differs from canCancelSubscription only
     * in the renew check, so at most one of the two is true.
     */
    val isPaidProCancelled: Boolean
        get() = subscriptionInfo?.let { info ->
            info.tariff.isPaid &&
                    info.tariff.isPro &&
                    !info.subscription.renew
        } ?: false

    val userName: String
        get() = resolvedUsername?.let { "@$it" }.orEmpty()

    val displayMail: String
        get() = resolvedEmail.orEmpty()

    val displayName: String
        get() = userName

    /**
     * Treats an empty email the same as a missing one.
     */
    val isEmailLinked: Boolean
        get() = !resolvedEmail.isNullOrEmpty()

    val isTelegramLinked: Boolean
        get() = resolvedTelegramId != null

    /**
     * Rounds to the nearest whole gigabyte, so 2.4 gives 2 and 2.6 gives 3. The default usage of
     * 0.0 gives 0.
     */
    val trafficUsage: Int
        get() = trafficUsageInfo.usedTrafficGB.roundToInt()

    /**
     * Empty when there is no subscription data or no expiry date.
     */
    val renewalDate: String
        get() = subscriptionInfo?.subscription?.expiresOn?.toDdMmYyyy().orEmpty()

    val canCancelSubscription: Boolean
        get() = subscriptionInfo?.let { info ->
            info.tariff.isPaid &&
                    info.tariff.isPro &&
                    info.subscription.renew
        } ?: false

    val unsubscribeTariff: String
        get() = subscriptionInfo?.tariff?.name.orEmpty()

    // Пригласительная ссылка берётся только из [user].
    val referralLink: String
        get() = user?.referralLink.orEmpty()
}
