/*
 * Shows the privacy policy as a scrolling list with a title toolbar that hides and reappears with
 * scroll direction, plus a round button that returns to the top. A nested-scroll connection reads
 * drag deltas and flips the shared isToolbarVisible flag. That flag, the measured toolbar height
 * and the status bar inset decide the list's animated top padding. Reaching the top of the list,
 * or tapping the button, always sets the flag back to true.
 */
package com.telmevik.lagomvpn.onboarding.content.policy

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.FloatingActionButton
import androidx.compose.material3.FloatingActionButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.LagomTitleToolbar
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

import kotlinx.coroutines.launch

/**
 * onBackClick is passed straight to the toolbar's back action; this screen does not handle
 * navigation itself.
 */
@Composable
fun PrivacyPolicyScreenContent(
    modifier: Modifier = Modifier,
    onBackClick: () -> Unit
) {
    val state = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val density = LocalDensity.current
    // This flag is written from three places: the scroll connection, the at-top collector and the
    // button. The last write wins.
    var isToolbarVisible by remember { mutableStateOf(true) }
    // Starts at 0.dp until the toolbar is first measured. It keeps its last measured value while
    // the toolbar is hidden, so showing the toolbar again restores the old padding.
    var toolbarHeight by remember { mutableStateOf(0.dp) }
    
    // Hides the toolbar while scrolling down and shows it again while scrolling up.
    val toolbarNestedScrollConnection = remember {
        object : NestedScrollConnection {
            override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
                // Deltas within ±1 px count as neither direction, so the flag stays as it is. For
                // example, y = -5 hides the toolbar, y = 0.5 changes nothing, and y = 3 shows it.
                // A negative y is a drag that moves the content toward its end.
                val isScrollingDown = available.y < -1f
                val isScrollingUp = available.y > 1f
                if (isScrollingDown) {
                    isToolbarVisible = false
                } else if (isScrollingUp) {
                    isToolbarVisible = true
                }
                // Returning zero consumes nothing, so the list still receives the whole delta and
                // scrolls normally.
                return Offset.Zero
            }
        }
    }

    val showScrollToTop by remember {
        derivedStateOf {
            // True as soon as the list leaves its very start. For example, index 0 with a 3 px
            // offset already shows the button. derivedStateOf recomposes readers only when this
            // boolean flips, not on every pixel of scrolling.
            state.firstVisibleItemIndex > 0 || state.firstVisibleItemScrollOffset > 0
        }
    }

    val statusBarTop = WindowInsets.statusBars.asPaddingValues().calculateTopPadding()
    val navigationBottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()

    // When the toolbar is hidden, the padding shrinks to the status bar height so the text never
    // slides under the status bar. With a 64dp toolbar and a 24dp bar, the padding animates from
    // 64dp to 24dp over 200 ms.
    val targetTopPadding = if (isToolbarVisible) toolbarHeight else statusBarTop
    // The first target is 0.dp, because the height is unmeasured at first. The padding therefore
    // animates up to the toolbar height once the toolbar reports its size.
    val topPadding by animateDpAsState(
        targetValue = targetTopPadding,
        animationSpec = tween(200),
        label = "privacyContentTopPadding"
    )

    LaunchedEffect(state) {
        // snapshotFlow emits only when this boolean changes. Landing exactly at the top forces the
        // toolbar back into view, whatever the last drag direction was.
        snapshotFlow { state.firstVisibleItemIndex == 0 && state.firstVisibleItemScrollOffset == 0 }
            .collect { isAtTop ->
                if (isAtTop) {
                    isToolbarVisible = true
                }
            }
    }
    Scaffold(
        modifier = modifier.fillMaxSize(),
        floatingActionButton = {
            AnimatedVisibility(
                visible = showScrollToTop,
                enter = fadeIn(animationSpec = tween(200)),
                exit = fadeOut(animationSpec = tween(200))
            ) {
                // The flag is set right away, before the scroll finishes. The scroll runs in the
                // composition's scope, so it is cancelled if the screen leaves composition.
                FloatingActionButton(
                    onClick = {
                        isToolbarVisible = true
                        scope.launch {
                            state.animateScrollToItem(0)
                        }
                    },
                    modifier = Modifier
                        .navigationBarsPadding()
                        .padding(bottom = AppSpacing.spacing06)
                        .size(40.dp),
                    shape = CircleShape,
                    containerColor = appColors.surface01,
                    contentColor = appColors.textPrimary,
                    elevation = FloatingActionButtonDefaults.elevation(
                        defaultElevation = 0.dp,
                        pressedElevation = 0.dp,
                        focusedElevation = 0.dp,
                        hoveredElevation = 0.dp
                    )
                ) {
                    Icon(
                        imageVector = Icons.Default.KeyboardArrowUp,
                        contentDescription = "Scroll to top",
                        modifier = Modifier.size(40.dp),
                        tint = appColors.textPrimary
                    )
                }
            }
        },
        containerColor = appColors.bgPrimary,
        contentWindowInsets = WindowInsets(0, 0, 0, 0)
    ) { _ ->
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(bottom = navigationBottom),
            contentAlignment = Alignment.TopStart
        ) {
            // Insets are applied by hand here, because the Scaffold's own contentWindowInsets are
            // zero. The nested-scroll modifier lets the connection see each delta before the list
            // consumes it.
            LazyColumn(
                modifier = Modifier
                    .fillMaxSize()
                    .nestedScroll(toolbarNestedScrollConnection),
                state = state,
                contentPadding = PaddingValues(
                    start = 16.dp,
                    top = topPadding,
                    end = 16.dp,
                    bottom = navigationBottom + 16.dp
                ),
                verticalArrangement = Arrangement.spacedBy(16.dp)
            ) {
                // Three fixed items follow, each a composable lambda held by that singleton
                // object. Their order here is their order on screen.
                item(content = ComposableSingletonsPrivacyPolicyScreenContentKt.lastUpdatedText)
                item(content = ComposableSingletonsPrivacyPolicyScreenContentKt.privacyPolicyBodyText)
                item(content = ComposableSingletonsPrivacyPolicyScreenContentKt.bottomSpacer)
            }

            // The toolbar is drawn over the list, not above it. Space for it comes only from the
            // list's top content padding. It slides out upward by its own height (-it) while
            // fading.
            AnimatedVisibility(
                visible = isToolbarVisible,
                modifier = Modifier.align(Alignment.TopCenter),
                enter = slideInVertically(animationSpec = tween(200)) { -it } + fadeIn(animationSpec = tween(200)),
                exit = slideOutVertically(animationSpec = tween(200)) { -it } + fadeOut(animationSpec = tween(200))
            ) {
                // onSizeChanged reports pixels, which are converted to dp with the current density
                // so they match the Dp padding.
                LagomTitleToolbar(
                    modifier = Modifier.onSizeChanged { size ->
                        toolbarHeight = with(density) { size.height.toDp() }
                    },
                    title = stringResource(R.string.privacy_policy_title),
                    onBackClick = onBackClick
                )
            }
        }
    }
}

/**
 * Preview with a no-op back action and the default modifier, wrapped in AppTheme so appColors
 * resolve.
 */
@Preview
@Composable
fun PrivacyPolicyScreenContentPreview() {
    AppTheme {
        PrivacyPolicyScreenContent {  }
    }
}
