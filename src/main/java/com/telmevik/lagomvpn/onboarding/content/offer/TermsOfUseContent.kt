/*
 * Renders a scrolling terms-of-use page whose title toolbar hides while the user scrolls toward
 * the end and comes back on scrolling toward the start or on reaching the top. A nested scroll
 * connection reads each scroll delta before the list uses it and sets a shared visibility flag. A
 * snapshot flow turns that flag back on whenever the list is at its very top. The list's top
 * padding follows the flag, animating between the measured toolbar height and the status bar
 * height. A floating button appears once the list has moved; it shows the toolbar and animates
 * back to the first item.
 */
package com.telmevik.lagomvpn.onboarding.content.offer

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.AppIcon
import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

import kotlinx.coroutines.launch

@Composable
fun TermsOfUseScreenContent(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit
) {
    val lazyListState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current

    val isToolbarVisible = remember { mutableStateOf(true) }
    // Stays 0.dp until the toolbar is first measured, so on the first frame the list has no top
    // padding even though the toolbar is visible.
    val toolbarHeight = remember { mutableStateOf(0.dp) }

    val toolbarNestedScrollConnection = remember {
        object : NestedScrollConnection {
            /**
             * The 1-pixel dead zone keeps tiny jitters from toggling the toolbar. A negative y
             * means the content is moving toward later items, which hides the toolbar; a positive
             * y shows it. Returning Offset.Zero consumes nothing, so the list still scrolls by the
             * full delta.
             */
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                if (available.y < -1f) {
                    isToolbarVisible.value = false
                } else if (available.y > 1f) {
                    isToolbarVisible.value = true
                }
                return Offset.Zero
            }
        }
    }

    // Wrapping the check in derivedStateOf means readers recompose only when the boolean flips,
    // not on every pixel of scroll offset.
    val isScrolled by remember {
        derivedStateOf {
            lazyListState.firstVisibleItemIndex > 0 ||
                    lazyListState.firstVisibleItemScrollOffset > 0
        }
    }

    // This catches arrivals at the top that may not pass through onPreScroll, such as the button's
    // animateScrollToItem. snapshotFlow emits only when the value changes, and the collector only
    // ever sets the flag to true, never to false.
    LaunchedEffect(lazyListState) {
        snapshotFlow {
            lazyListState.firstVisibleItemIndex == 0 &&
                    lazyListState.firstVisibleItemScrollOffset == 0
        }.collect { isAtTop ->
            if (isAtTop) isToolbarVisible.value = true
        }
    }

    val statusBarHeight = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navBarHeight = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // Если туллбар виден, отступаем его высоту, если нет - отступаем только под статус-бар
    val targetTopPadding = if (isToolbarVisible.value) toolbarHeight.value else statusBarHeight

    // For example, with a 64.dp toolbar and a 24.dp status bar, hiding the toolbar moves the list
    // padding from 64.dp to 24.dp over 200 ms instead of jumping.
    val animatedTopPadding by animateDpAsState(
        targetValue = targetTopPadding,
        animationSpec = tween(durationMillis = 200),
        label = "termsContentTopPadding"
    )

    // Zero content insets, together with the ignored scaffold padding, leave all inset handling to
    // the explicit status and navigation bar values computed above.
    Scaffold(
        modifier = modifier.fillMaxSize(),
        containerColor = appColors.bgPrimary,
        contentWindowInsets = WindowInsets(0, 0, 0, 0),
        floatingActionButton = {
            AnimatedVisibility(
                visible = isScrolled,
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(200))
            ) {
                // Setting the flag before launching the scroll brings the toolbar in while the
                // list is still animating. The coroutine runs in the composition's scope, so it is
                // cancelled if the screen leaves composition.
                FloatingActionButton(
                    onClick = {
                        isToolbarVisible.value = true
                        scope.launch { lazyListState.animateScrollToItem(0) }
                    },
                    modifier = Modifier
                        .navigationBarsPadding()
                        .padding(bottom = AppSpacing.spacing06)
                        .size(40.dp),
                    shape = CircleShape,
                    containerColor = appColors.surface01,
                    contentColor = appColors.textPrimary,
                    elevation = FloatingActionButtonDefaults.elevation(0.dp, 0.dp, 0.dp, 0.dp)
                ) {
                    AppIcon(
                        painter = painterResource(R.drawable.arrow_up),
                        modifier = Modifier.size(AppSpacing.spacing04)
                    )
                }
            }
        }
    ) { _ ->

            Box(
                Modifier
                    .fillMaxSize()
                    .padding(bottom = navBarHeight)
            ) {
                // The list is attached to the connection so its drags and flings report their
                // deltas to onPreScroll.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxSize()
                        .nestedScroll(toolbarNestedScrollConnection),
                    state = lazyListState,
                    contentPadding = PaddingValues(
                        start = 16.dp,
                        end = 16.dp,
                        top = animatedTopPadding,
                        bottom = navBarHeight + 16.dp
                    )
                ) {
                    item(content = ComposableSingletonsTermsOfUseContentKt.termsOfUseBodyText)
                    item(content = ComposableSingletonsTermsOfUseContentKt.bottomSpacer)
                }


                // The toolbar is drawn over the list at the top of the Box. It slides by its own
                // negative height, so it enters from above and exits upward.
                AnimatedVisibility(
                    visible = isToolbarVisible.value,
                    enter = slideInVertically(tween(200)) { -it } + fadeIn(tween(200)),
                    exit = slideOutVertically(tween(200)) { -it } + fadeOut(tween(200)),
                    modifier = Modifier.align(Alignment.TopCenter)
                ) {
                    LagomTitleToolbar(
                        title = stringResource(R.string.terms_of_use_title),
                        onBackClick = onBackClick,
                        modifier = Modifier.onSizeChanged {
                            // Converts the measured pixel height to dp. Writing this state updates
                            // targetTopPadding, which animates the list padding to match the real
                            // toolbar height.
                            toolbarHeight.value = with(density) { it.height.toDp() }
                        }
                    )
                }
            }
    }
}

@Composable
internal fun PreviewTermsOfUseScreen() {
    // Wraps the screen in AppTheme so appColors and AppSpacing resolve in the preview, and passes
    // a back action that does nothing.
    AppTheme {
        TermsOfUseScreenContent(
            onBackClick = {}
        )
    }
}
