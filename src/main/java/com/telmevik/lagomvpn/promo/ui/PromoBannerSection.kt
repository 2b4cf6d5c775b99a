/*
 * Shows a carousel of promo banners, leaving out banners the prefs store reports as hidden and
 * banners closed or failed to load during this composition. A LaunchedEffect works out the hidden
 * set. Until it finishes, nothing renders. The visibility and image-load callbacks both feed
 * registerShowIfVisibleAndLoaded, which saves a show and logs an impression once per banner id. A
 * tap logs the event and then opens the transformed link. A close hides the banner, saves the
 * dismissal and logs it. An image error only hides the banner locally.
 */
package com.telmevik.lagomvpn.promo.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext

import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import com.telmevik.lagomvpn.data.prefs.PromoBannerPrefsStore
import com.telmevik.lagomvpn.uikit.PromoBannerCarousel
import com.telmevik.lagomvpn.uikit.PromoBannerItem
import com.telmevik.lagomvpn.util.network.openUrl

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.compose.koinInject

@Composable
fun PromoBannerSection(
    banners: List<PromoDisplayBanner>,
    screen: String,
    sub: String,
    autoScrollIntervalMs: Long?,
    modifier: Modifier = Modifier,
    multiBannerModifier: Modifier? = null,
    transformLink: (String) -> String = { it },
    metricsUseCase: MainMetricsUseCase = koinInject()
) {
    // With no banners, nothing is composed and no prefs lookup starts.
    if (banners.isEmpty()) return
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    val promoBannerPrefsStore = koinInject<PromoBannerPrefsStore>()

    // null = still loading from the prefs store
    val hiddenByMaxShowsIds = remember { mutableStateOf<Set<String>?>(null) }
    // Banners dismissed during this composition
    val dismissedBannerIds = remember { mutableStateOf<Set<String>>(emptySet()) }
    // Tracks banners whose show has been persisted to the prefs store, so it's counted only once
    val registeredShowBannerIds = remember { mutableSetOf<String>() }
    // Tracks banners whose impression has been logged to metrics, at most once per banner
    val impressionLoggedBannerIds = remember { mutableSetOf<String>() }
    // Visibility and image-load signals arrive in any order; a banner counts only once both are present
    val visibleBannerIds = remember { mutableSetOf<String>() }
    val loadedBannerIds = remember { mutableSetOf<String>() }

    // Keyed on banners, so a new list runs the hidden check again, per banner, with that banner's
    // maxShows and reshowAfterDays.
    LaunchedEffect(banners) {
        hiddenByMaxShowsIds.value = banners
            .filter { pb ->
                promoBannerPrefsStore.isBannerHidden(
                    bannerKey = pb.item.id,
                    maxShows = pb.maxShows,
                    reshowAfterDays = pb.reshowAfterDays
                )
            }
            .map { it.item.id }.toSet()
    }

    // While the lookup is pending the section renders nothing, so banners that turn out hidden
    // never appear briefly.
    val active = hiddenByMaxShowsIds.value ?: return
    // Example: for banners A, B and C, with A hidden by the store and B dismissed, this gives [C].
    val visibleBanners: List<PromoDisplayBanner> = remember(banners, active, dismissedBannerIds.value) {
        banners.filter { it.item.id !in active && it.item.id !in dismissedBannerIds.value }
    }
    if (visibleBanners.isEmpty()) return

    // Auto-scroll needs both an interval and at least two visible banners. An interval of 3000
    // with a single banner gives false.
    val hasAutoScroll = autoScrollIntervalMs != null && visibleBanners.size > 1
    // This string is sent as the locked field of the tap, close and impression events.
    val autoScroll = if (hasAutoScroll) "no" else "yes"

    val items: List<PromoBannerItem> = visibleBanners.map { it.item }

    // multiBannerModifier applies only when two or more banners are visible. Otherwise the plain
    // modifier is used.
    val modifierToUse = if (visibleBanners.size > 1 && multiBannerModifier != null) {
        multiBannerModifier
    } else {
        modifier
    }

    // Callbacks are remembered, keyed by the values they capture
    val onTap: (PromoBannerItem) -> Unit = remember(
        visibleBanners, metricsUseCase, autoScroll, screen, sub, context, transformLink
    ) {
        { item ->
            // Log the tap before opening the URL
            val banner = bannerOf(visibleBanners, item)
            val actionUrl = item.actionUrl
            // A tap on a banner with no action URL, or one missing from visibleBanners, is neither
            // logged nor opened.
            if (banner != null && actionUrl != null) {
                metricsUseCase.bannerTap(
                    screen = screen,
                    locked = autoScroll,
                    position = position(visibleBanners, item),
                    sub = sub,
                    bannerId = banner.analyticsId,
                    bannerName = banner.analyticsName
                )
                // transformLink changes only the URL that is opened. The default returns it
                // unchanged.
                openUrl(context, transformLink(actionUrl))
            }
        }
    }

    // Visibility and image load each record their own signal and then try to register. Whichever
    // arrives second completes the pair.
    val onVisible: (PromoBannerItem) -> Unit = remember(
        visibleBanners, scope, promoBannerPrefsStore, metricsUseCase, screen, autoScroll, sub
    ) {
        { item ->
            visibleBannerIds.add(item.id)
            registerShowIfVisibleAndLoaded(
                visibleBannerIds, loadedBannerIds,
                registeredShowBannerIds, scope, promoBannerPrefsStore,
                impressionLoggedBannerIds,
                metricsUseCase, screen, autoScroll, sub, visibleBanners, item
            )
        }
    }

    val onClose: (PromoBannerItem) -> Unit = remember(
        scope, promoBannerPrefsStore, visibleBanners, metricsUseCase, screen, autoScroll, sub
    ) {
        { item ->
            val banner = bannerOf(visibleBanners, item)
            if (banner != null) {
                // Position is taken from the captured list before the dismissal recomposes it.
                val bannerPosition = position(visibleBanners, item)
                // The banner leaves visibleBanners on the next recomposition, before the dismissal
                // has been saved.
                dismissedBannerIds.value = dismissedBannerIds.value + item.id
                val id = item.id
                // Saving runs in the remembered scope, which is cancelled if the section leaves
                // composition.
                scope.launch {
                    promoBannerPrefsStore.markBannerDismissed(id)
                }
                metricsUseCase.bannerClose(
                    screen = screen,
                    locked = autoScroll,
                    position = bannerPosition,
                    sub = sub,
                    bannerId = banner.analyticsId,
                    bannerName = banner.analyticsName
                )
            }
        }
    }

    val onLoaded: (PromoBannerItem) -> Unit = remember(
        visibleBanners, scope, promoBannerPrefsStore, metricsUseCase, screen, autoScroll, sub
    ) {
        { item ->
            loadedBannerIds.add(item.id)
            registerShowIfVisibleAndLoaded(
                visibleBannerIds, loadedBannerIds,
                registeredShowBannerIds, scope, promoBannerPrefsStore,
                impressionLoggedBannerIds,
                metricsUseCase, screen, autoScroll, sub, visibleBanners, item
            )
        }
    }

    // A failed image hides the banner only for this composition. Nothing is saved or logged, so it
    // can show again later.
    val onHide: (PromoBannerItem) -> Unit = remember {
        { item ->
            dismissedBannerIds.value = dismissedBannerIds.value + item.id
        }
    }

    PromoBannerCarousel(
        banners = items,
        modifier = modifierToUse,
        autoScrollIntervalMs = autoScrollIntervalMs,
        onBannerClick = onTap,
        onBannerShown = onVisible,
        onBannerDismiss = onClose,
        onBannerImageSuccess = onLoaded,
        onBannerImageError = onHide
    )
}

// 1-based position of the item among the visible banners, "0" if absent
private fun position(
    visibleBanners: List<PromoDisplayBanner>,
    item: PromoBannerItem
): String =
    (visibleBanners.indexOfFirst { it.item.id == item.id } + 1).toString()

/**
 * Matches by item id and returns null when the item is not among the captured visible banners.
 */
private fun bannerOf(
    visibleBanners: List<PromoDisplayBanner>,
    item: PromoBannerItem
): PromoDisplayBanner? =
    visibleBanners.find { it.item.id == item.id }

// Once a banner is both visible and loaded, registers its show in the prefs store
// and logs its impression, each at most once per banner id.
private fun registerShowIfVisibleAndLoaded(
    visibleBannerIds: Set<String>,
    loadedBannerIds: Set<String>,
    registeredShowBannerIds: MutableSet<String>,
    scope: CoroutineScope,
    promoBannerPrefsStore: PromoBannerPrefsStore,
    impressionLoggedBannerIds: MutableSet<String>,
    metricsUseCase: MainMetricsUseCase,
    screen: String,
    autoScroll: String,
    sub: String,
    visibleBanners: List<PromoDisplayBanner>,
    item: PromoBannerItem
) {
    // Only count a show when the banner is both visible and loaded
    if (item.id !in visibleBannerIds || item.id !in loadedBannerIds) return

    // If no matching banner is found, no id is added to either tracking set, so a later call can
    // still register the show.
    val banner = bannerOf(visibleBanners, item) ?: return

    // Set.add returns true only the first time for an id, which limits the prefs write to once per
    // id for as long as the remembered set lives.
    if (registeredShowBannerIds.add(item.id)) {
        scope.launch { promoBannerPrefsStore.registerBannerShow(item.id) }
    }

    // Tracked separately from the show, so the impression log has its own once-per-id gate.
    if (impressionLoggedBannerIds.add(item.id)) {
        metricsUseCase.bannerImpression(
            screen = screen,
            locked = autoScroll,
            position = position(visibleBanners, item),
            sub = sub,
            bannerId = banner.analyticsId,
            bannerName = banner.analyticsName
        )
    }
}
