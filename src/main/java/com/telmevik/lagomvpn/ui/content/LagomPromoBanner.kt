/*
 * Builds the main screen's promo carousel. Remote promo configs become display banners, and raffle
 * links are dropped outside the RU region. A backend banner is appended when one has loaded with
 * an image. The combined list goes to PromoBannerSection together with a link transform that
 * inserts the user id.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.main.MainState
import com.telmevik.lagomvpn.promo.ui.BannerState
import com.telmevik.lagomvpn.promo.ui.PromoBannerSection
import com.telmevik.lagomvpn.promo.ui.PromoDisplayBanner
import com.telmevik.lagomvpn.promo.ui.toDisplayBanners
import com.telmevik.lagomvpn.uikit.PromoBannerItem

@Composable
fun LagomPromoBanner(
    state: MainState,
    sub: String,
    mainMetricsUseCase: MainMetricsUseCase
) {
    // With no subscription user the id is empty, so "{user_id}" placeholders are simply removed
    // from links.
    val id = state.subscriptionInfo?.user?.id ?: ""
    // Keyed on mainPromo and isRuRegion, so the converted list is rebuilt only when one of those
    // changes, not on every recomposition.
    val items = remember(state.mainPromo, state.isRuRegion) {
        state.mainPromo
            .toDisplayBanners(
                keyPrefix = "main_remote",
                legacyHashKeys = true,
            ) { config ->
                // Raffle banners are only shown in the RU region
                state.isRuRegion || config.actionUrl?.contains("raffle", ignoreCase = true) != true
            }
    }
    // Only a Success state whose imageUrl is non-blank yields a banner. Otherwise the value is
    // null and listOfNotNull drops it, so a backend banner, when present, is always last.
    val backendBanner =
        (state.bannerState as? BannerState.Success)
            ?.banner
            ?.takeIf { it.imageUrl.isNotBlank() }
            ?.let { banner ->
                PromoDisplayBanner(
                    item = PromoBannerItem(
                        id = "main_backend_${banner.id}",
                        imageUrl = banner.imageUrl,
                        title = banner.title,
                        actionUrl = banner.buttonLink,
                    ),
                    analyticsId = banner.id.toString(),
                    analyticsName = banner.name,
                )
            }
    // For example, with id "42" a link ending "?uid={user_id}" becomes "?uid=42".
    PromoBannerSection(
        banners = items + listOfNotNull(backendBanner),
        screen = "main",
        sub = sub,
        autoScrollIntervalMs = state.mainPromo.autoScrollIntervalMs,
        modifier = Modifier.padding(horizontal = 20.dp),
        transformLink =  { link -> link.replace("{user_id}", id) },
        metricsUseCase = mainMetricsUseCase,
    )
}
