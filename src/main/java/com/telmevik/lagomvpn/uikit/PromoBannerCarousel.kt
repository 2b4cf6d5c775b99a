/*
 * Shows a list of promo banners either as one static image or as a horizontally snapping pager
 * that appears to loop forever. The loop comes from a very large virtual page count, and every
 * page index is mapped to a real banner with `mod(banners.size)`. Three effects share the pager
 * state: one keeps the carousel next to a removed banner, one drives auto-scroll, and one reports
 * the settled banner through `PromoBannerPageCollector`. Image loading, taps and dismissal are
 * passed through to `BannerImage`, which reports load success and failure back per item.
 */
package com.telmevik.lagomvpn.uikit

import android.util.Log
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PageSize
import androidx.compose.foundation.pager.PagerDefaults
import androidx.compose.foundation.pager.PagerSnapDistance
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil3.SingletonImageLoader
import coil3.compose.AsyncImage
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.distinctUntilChanged

/**
 * Only applied in the single-banner layout; carousel pages use the computed page width instead.
 */
private val PromoBannerMaxWidth: Dp = 450.dp
private const val BannerAutoScrollDelayMs = 3000L
/**
 * Each side shows this much of the neighbouring pages, so a 400dp screen gives 360dp pages with a
 * 20dp inset on each side.
 */
private val CarouselSidePeek: Dp = 20.dp
private val CarouselItemSpacing: Dp = 12.dp

// Enough virtual pages so auto-scroll and swipes effectively never hit the loop boundary.
private const val CarouselVirtualItemCount = 10_000

/**
 * A horizontally-snapping promo banner carousel.
 *
 * When [banners] is empty, nothing is rendered.
 * Tapping a banner with a non-blank [PromoBannerItem.actionUrl] calls [onBannerClick].
 * Tapping the × button on a dismissible banner calls [onBannerDismiss].
 * When [autoScrollIntervalMs] is non-null, the carousel advances one page after each interval;
 * the timer restarts whenever the settled page or [banners] change.
 * [onBannerShown] fires when a banner becomes the resting (settled) page.
 */
@Composable
fun PromoBannerCarousel(
    banners: List<PromoBannerItem>,
    modifier: Modifier = Modifier,
    autoScrollIntervalMs: Long? = BannerAutoScrollDelayMs,
    onBannerClick: ((PromoBannerItem) -> Unit)? = null,
    onBannerShown: ((PromoBannerItem) -> Unit)? = null,
    onBannerDismiss: ((PromoBannerItem) -> Unit)? = null,
    onBannerImageSuccess: ((PromoBannerItem) -> Unit)? = null,
    onBannerImageError: ((PromoBannerItem) -> Unit)? = null
) {
    // Returning here also guards every later `mod(banners.size)` against a zero divisor.
    if (banners.isEmpty()) return

    // Effects that are keyed on ids or lists read the latest callback through this state, so a new
    // lambda does not restart them.
    val currentOnBannerShown = rememberUpdatedState(onBannerShown)

    // A single banner skips the pager completely, so it has no looping, no auto-scroll and no
    // preload.
    if (banners.size == 1) {
        val single = banners.first()
        BannerImage(
            item = single,
            modifier = modifier,
            limitMaxWidth = true,
            onBannerClick = onBannerClick,
            onBannerDismiss = onBannerDismiss,
            onBannerImageSuccess = onBannerImageSuccess,
            onBannerImageError = onBannerImageError
        )
        // Keyed on the id, so the banner is reported once per distinct banner rather than on every
        // recomposition.
        LaunchedEffect(single.id) {
            currentOnBannerShown.value?.invoke(single)
        }
        return
    }

    // Preload all banner images so they're cached before the user swipes to them.
    val context = LocalContext.current
    // Reruns whenever the list changes and enqueues requests on the singleton loader that
    // `AsyncImage` uses by default.
    LaunchedEffect(banners) {
        val loader = SingletonImageLoader.get(context)
        banners.forEach { banner ->
            loader.enqueue(ImageRequest.Builder(context).data(banner.imageUrl).build())
        }
    }

    // The width comes from the device configuration, not from the parent, which matches the
    // pager's `requiredWidth` below.
    val screenWidth = LocalConfiguration.current.screenWidthDp.dp
    // The page width never drops below 120dp, even on very narrow screens.
    val pageWidth = (screenWidth - CarouselSidePeek * 2).coerceAtLeast(120.dp)
    val horizontalCenterInset = ((screenWidth - pageWidth) / 2).coerceAtLeast(0.dp)

    // Multiple of banners.size so virtualIndex % size mapping stays stable.
    val initialPage = remember(banners) {
        // Rounds the midpoint down to a multiple of the size, so the first banner starts centred:
        // with 3 banners, 5000 - 5000 % 3 = 4998, and 4998 mod 3 = 0.
        val half = CarouselVirtualItemCount / 2
        half - (half % banners.size)
    }

    val pagerState = rememberPagerState(
        initialPage = initialPage,
        pageCount = { CarouselVirtualItemCount }
    )

    // atMost(1) limits a fling to at most one page.
    val flingBehavior = PagerDefaults.flingBehavior(
        state = pagerState,
        pagerSnapDistance = PagerSnapDistance.atMost(1)
    )

    // When a banner is removed, move the pager to the banner that preceded the removed one.
    val prevBannersRef = remember { mutableStateOf<List<PromoBannerItem>?>(null) }
    // Only a shrinking list is handled, and only the first id missing from the previous list
    // counts as removed. For example, if the list goes from [A,B,C] to [A,C] while settled on page
    // 4999, B is at index 1 and the target is 0. The current index is 4999 mod 2 = 1, so delta is
    // -1 and the pager jumps to 4998, which shows A.
    LaunchedEffect(banners) {
        val prev = prevBannersRef.value

        if (prev != null && prev.size > banners.size && banners.isNotEmpty()) {
            val dismissedId = prev.firstOrNull { p -> banners.none { it.id == p.id } }
            val dismissedIdx = if (dismissedId != null) prev.indexOf(dismissedId) else -1
            if (dismissedIdx >= 0) {
                val settled = pagerState.settledPage
                // When the first banner is removed, the target wraps around to the last remaining
                // banner.
                val targetRealIndex = if (dismissedIdx > 0) dismissedIdx - 1 else banners.size - 1
                val currentRealIndex = settled.mod(banners.size)

                if (currentRealIndex != targetRealIndex) {
                    val delta = targetRealIndex - currentRealIndex
                    // Jumping by delta keeps the virtual page near where it was instead of
                    // resetting to the middle.
                    pagerState.scrollToPage(settled + delta)
                }
            }
        }
        // This is recorded after the comparison, so the first run only stores the list and never
        // scrolls.
        prevBannersRef.value = banners
    }

    // Changing any of these keys cancels the pending delay, so each settle or list change restarts
    // the full interval.
    LaunchedEffect(pagerState.settledPage, banners, autoScrollIntervalMs) {
        // A null interval turns auto-scroll off.
        val intervalMs = autoScrollIntervalMs ?: return@LaunchedEffect
        delay(intervalMs)
        // Only animate if the user hasn't grabbed the pager.
        if (!pagerState.isScrollInProgress) {
            // Always moves forward one virtual page; the mod mapping turns that into a wrap from
            // the last banner back to the first.
            pagerState.animateScrollToPage(pagerState.settledPage + 1)
        }
    }

    // Reports the banner each time the settled page changes.
    LaunchedEffect(pagerState, banners) {
        // `snapshotFlow` emits the current value when collection starts, so the resting banner is
        // also reported at launch and again whenever the list changes.
        snapshotFlow { pagerState.settledPage }
            .distinctUntilChanged()
            .collect(PromoBannerPageCollector(banners, currentOnBannerShown))
    }

    Box(
        modifier = modifier.fillMaxWidth(),
        contentAlignment = Alignment.TopStart
    ) {
        // `requiredWidth` lets the pager span the whole screen even if the parent is narrower, and
        // `Box` centres it. `beyondViewportPageCount` keeps one extra page composed on each side.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier
                .requiredWidth(screenWidth)
                .align(Alignment.Center),
            contentPadding = PaddingValues(horizontal = horizontalCenterInset),
            pageSize = PageSize.Fixed(pageWidth),
            beyondViewportPageCount = 1,
            pageSpacing = CarouselItemSpacing,
            flingBehavior = flingBehavior
        ) { page ->
            BannerImage(
                item = banners[page.mod(banners.size)],
                modifier = Modifier.width(pageWidth),
                limitMaxWidth = false,
                onBannerClick = onBannerClick,
                onBannerDismiss = onBannerDismiss,
                onBannerImageSuccess = onBannerImageSuccess,
                onBannerImageError = onBannerImageError
            )
        }
    }
}

/**
 * Draws one banner image that fills its width and has rounded corners. It adds a tap handler only
 * when there is both a click callback and a non-blank `actionUrl`. When the item is dismissible
 * and a dismiss handler exists, it overlays a close button in the top-end corner.
 */
@Composable
private fun BannerImage(
    item: PromoBannerItem,
    modifier: Modifier = Modifier,
    limitMaxWidth: Boolean,
    onBannerClick: ((PromoBannerItem) -> Unit)? = null,
    onBannerDismiss: ((PromoBannerItem) -> Unit)? = null,
    onBannerImageSuccess: ((PromoBannerItem) -> Unit)? = null,
    onBannerImageError: ((PromoBannerItem) -> Unit)? = null
) {
    // `clip` comes before `clickable`, so the tap ripple follows the rounded corners.
    val imageModifier = Modifier
        .then(if (limitMaxWidth) Modifier.widthIn(max = PromoBannerMaxWidth) else Modifier)
        .fillMaxWidth()
        .clip(RoundedCornerShape(AppRadius.radius06))
        .then(
            if (onBannerClick != null && !item.actionUrl.isNullOrBlank()) {
                Modifier.clickable { onBannerClick(item) }
            } else Modifier
        )

    Box(modifier = modifier.fillMaxWidth()) {
        val context = LocalContext.current
        // Each image reports success or failure for its own item. A failure is also logged with
        // the throwable from the error result.
        AsyncImage(
            model = ImageRequest.Builder(context)
                .data(item.imageUrl)
                .crossfade(true)
                .build(),
            contentDescription = item.title,
            modifier = imageModifier,
            onSuccess = {
                onBannerImageSuccess?.invoke(item)
            },
            onError = { error ->
                Log.e("PromoBannerCarousel", "Banner image loading failed: ${error.result.throwable}")
                onBannerImageError?.invoke(item)
            },
            contentScale = ContentScale.FillWidth,
        )
        if (item.isDismissible && onBannerDismiss != null) {
            // `indication = null` turns off the ripple. The 32dp circle gives a larger tap target
            // around the 12dp icon.
            val dismissInteractionSource = remember { MutableInteractionSource() }
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(4.dp)
                    .size(32.dp)
                    .clip(CircleShape)
                    .clickable(
                        interactionSource = dismissInteractionSource,
                        indication = null
                    ) { onBannerDismiss(item) },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    painter = painterResource(R.drawable.ic_close_12_dp),
                    contentDescription = "Dismiss banner",
                    modifier = Modifier.size(12.dp),
                    tint = appColors.graphicSecondary
                )
            }
        }
    }
}
