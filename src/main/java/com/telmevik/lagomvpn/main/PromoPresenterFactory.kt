/*
 * Keeps the promo repository, remote config feature and promo banner preferences store, and builds
 * a new PromoPresenter from them on each create call, adding a caller-supplied reader for the
 * current MainState and an updater that applies an old-to-new MainState function.
 */
package com.telmevik.lagomvpn.main

import com.telmevik.lagomvpn.data.prefs.PromoBannerPrefsStore
import com.telmevik.lagomvpn.promo.data.PromoRepository
import com.telmevik.lagomvpn.remote_config.feature.RemoteConfigFeature

class PromoPresenterFactory(
    private val promoRepository: PromoRepository,
    private val remoteConfigFeature: RemoteConfigFeature,
    private val promoBannerPrefsStore: PromoBannerPrefsStore
) {

    fun create(
        currentState: () -> MainState,
        updateState: ((MainState) -> MainState) -> Unit
    ) = PromoPresenter(
        promoRepository = promoRepository,
        remoteConfigFeature = remoteConfigFeature,
        promoBannerPrefsStore = promoBannerPrefsStore,
        currentState = currentState,
        updateState = updateState
    )
}
