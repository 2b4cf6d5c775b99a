/*
 * Draws one server card that switches between a server row, a loading row with a seconds
 * countdown, and a failed row topped by a reload strip. ServerDisplayer works out the visible
 * state from the server name and the loading and error flags. A keyed effect arms a timeout that
 * turns a long load into the failed state. rememberCountdownSeconds turns the same deadline into
 * whole seconds for TextLoadingCountdown, whose dots are faded by loadingDotAlpha. A retry bumps
 * an attempt counter, which restarts the effect and with it both the timeout and the countdown;
 * the other private composables only lay out each state's content.
 */
package com.telmevik.lagomvpn.ui.component

import android.os.SystemClock
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.Spring
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.CompositingStrategy
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImage
import com.telmevik.lagomvpn.main.common.PingIndicator
import com.telmevik.lagomvpn.uikit.LagomCircularLoader
import com.telmevik.lagomvpn.uikit.custom_widgets.CustomRadioButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.resources.R
import kotlinx.coroutines.delay

// Seconds shown when no loading deadline is set; also the countdown's upper bound.
private const val ManualRetryCooldownSeconds = 3

// Delay before switching the loading row to the timeout failed state.
private const val FailedLoadingTimeoutMillis = 3_000L
/**
 * Crossfade time in milliseconds between the default, loading and error card contents.
 */
private const val CardContentDuration = 320
/**
 * Time for the reload strip to grow, shrink and slide; its 280 ms fade ends well before the 420 ms
 * height change.
 */
private const val RetryRowExpandDuration = 420
private const val RetryRowFadeDuration = 280
/**
 * Card heights are 56dp plain, 72dp with the expand arrow, and 79dp for both loading and error
 * content; a visible reload strip adds 40dp above the card.
 */
private val DefaultCardHeight = 56.dp
private val ArrowCardHeight = 72.dp
private val LoadingCardHeight = 79.dp
private val RetryRowHeight = 40.dp
/**
 * The failed card switches to a fixed 16dp corner so it matches the outer container's clip.
 */
private val DefaultCardShape = RoundedCornerShape(AppRadius.radius06)
private val ErrorContainerShape = RoundedCornerShape(16.dp)
/**
 * Countdown digit slide time, one cycle of the three-dot wave in milliseconds, and the dimmest
 * alpha a dot fades to.
 */
private const val CountdownDigitTransitionDuration = 180
private const val CountdownDotsAnimationDuration = 900
private const val CountdownMinDotAlpha = 0.18f

/**
 * Renders a server entry across default, loading, and no-response states.
 * While [showLoadingState] is true and no resolved name is provided, the card shows a temporary
 * loader. After [FailedLoadingTimeoutMillis] without valid data, the slot expands into a retry row
 * above a failed card.
 * Manual retries restart both the spinner and the timeout window.
 */
@Composable
fun ServerDisplayer(
    modifier: Modifier = Modifier,
    serverName: String = "",
    ping: Int?,
    arrowButton: Boolean = false,
    radioButton: Boolean = false,
    selected: Boolean = false,
    isLocked: Boolean = false,
    enabled: Boolean = true,
    dimContent: Boolean = false,
    showLoadingState: Boolean = false,
    showErrorState: Boolean = false,
    onReloadClick: () -> Unit = {},
    onClick: () -> Unit = {},
) {
    // The mapping is remembered per name and per tag of the first configured locale, so it reruns
    // only when either one changes.
    val locale = LocalConfiguration.current.locales.get(0).toLanguageTag()
    val flagUi = remember(serverName, locale) { ServerFlagMapper.map(serverName, locale) }
    val hasServerName = serverName.isNotEmpty()
    // Only a non-empty name counts as valid data, so a blank name keeps the card out of the
    // default state.
    val hasValidData = hasServerName
    // An error flag suppresses loading: showLoadingState true with showErrorState true gives
    // false, which also stops the timeout effect.
    val isLoading = showLoadingState && !hasValidData && !showErrorState
    // Deadline of the current loading window in elapsedRealtime milliseconds, or 0 when idle; it
    // is held in state so rememberCountdownSeconds restarts its ticker whenever it changes.
    val countdownDeadlineMs = remember { mutableLongStateOf(0L) }
    // Becomes true once loading has lasted past the timeout.
    var showLoading by remember { mutableStateOf(false) }
    // Bumped by each accepted retry; as a key of the effect below it restarts the timeout even
    // while isLoading stays true.
    var retryAttempt by remember { mutableIntStateOf(0) }

    // Restarts on any change to isLoading or retryAttempt, which cancels a pending delay. Leaving
    // loading clears the deadline and the flag. Entering loading, or retrying, resets the flag,
    // sets a deadline 3000 ms ahead, waits, then raises the flag. If loading ends during the wait,
    // the cancelled coroutine never raises it.
    LaunchedEffect(isLoading, retryAttempt) {
        if (!isLoading) {
            countdownDeadlineMs.longValue = 0L
            showLoading = false
        } else {
            showLoading = false
            countdownDeadlineMs.longValue = SystemClock.elapsedRealtime() + FailedLoadingTimeoutMillis
            delay(FailedLoadingTimeoutMillis)
            showLoading = true
        }
    }

    // Recomputed on every recomposition from the current deadline; it yields 3 when no deadline is
    // set.
    val countdownSecondsLeft = rememberCountdownSeconds(countdownDeadlineMs.longValue)
    // Show the retry row immediately on requested failure or after loading timeout.
    val shouldShowFailedState = (showErrorState && !hasServerName) || (isLoading && showLoading)
    // The countdown card exists only before the timeout. While it is up, retries are refused, so
    // taps cannot restart a window that is still running.
    val shouldShowLoadingCard = isLoading && !shouldShowFailedState
    // The failed state needs an empty name, so Error and Default never compete. An empty name with
    // neither flag still maps to Loading, which shows the spinner without the countdown text.
    val contentState = when {
        shouldShowFailedState -> ServerCardContentState.Error
        hasValidData -> ServerCardContentState.Default
        else -> ServerCardContentState.Loading
    }
    // Ignored while disabled or while the countdown card is showing. Otherwise it notifies the
    // caller and bumps retryAttempt. After a timeout isLoading is still true, so the effect arms a
    // fresh 3-second window and the card goes back to counting from 3.
    val requestRetry: () -> Unit = {
        if (enabled && !shouldShowLoadingCard) {
            onReloadClick()
            retryAttempt += 1
        }
    }
    // Error reuses the loading height, so swapping between those two states never resizes the
    // card.
    val cardHeight = when (contentState) {
        ServerCardContentState.Loading -> LoadingCardHeight
        ServerCardContentState.Default -> if (arrowButton) ArrowCardHeight else DefaultCardHeight
        ServerCardContentState.Error -> LoadingCardHeight
    }
    val containerShape = if (shouldShowFailedState) ErrorContainerShape else DefaultCardShape
    // The failed card stays on surface01 even when disabled or in radio mode; outside that state,
    // those two cases use the opaque background.
    val cardBackgroundColor = if (shouldShowFailedState) {
        appColors.surface01
    } else {
        when {
            !enabled || radioButton -> appColors.bgOpaque
            else -> appColors.surface01
        }
    }
    // Animates between 0dp and 40dp over 420 ms; the strip's box below takes this height, so the
    // card is pushed down as the strip grows.
    val retryRowHeight by animateDpAsState(
        targetValue = if (shouldShowFailedState) RetryRowHeight else 0.dp,
        animationSpec = tween(
            durationMillis = RetryRowExpandDuration,
            easing = FastOutSlowInEasing,
        ),
        label = "retry_row_height",
    )
    // The surface02 backdrop stays while the animated height is above 0dp, so on recovery it
    // remains behind the collapsing strip instead of vanishing at once.
    val containerModifier = modifier
        .fillMaxWidth()
        .clip(RoundedCornerShape(16.dp))
        .background(
            color = if (shouldShowFailedState || retryRowHeight > 0.dp) {
                appColors.surface02
            } else {
                Color.Transparent
            },
        )

    Column(
        modifier = containerModifier,
    ) {
        // Clipping to the animated height hides the part of the strip not yet revealed; aligning
        // the strip to the bottom reveals it from its lower edge first.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(retryRowHeight)
                .clipToBounds(),
        ) {
            // The fully qualified name keeps the call from resolving to the ColumnScope extension
            // of the enclosing Column. The strip fades in while sliding down from a quarter of its
            // height above, and leaves the same way in reverse.
            androidx.compose.animation.AnimatedVisibility(
                visible = shouldShowFailedState,
                modifier = Modifier.align(Alignment.BottomCenter),
                enter = fadeIn(
                    animationSpec = tween(
                        durationMillis = RetryRowFadeDuration,
                        easing = FastOutSlowInEasing,
                    ),
                ) +
                    slideInVertically(
                        animationSpec = tween(
                            durationMillis = RetryRowExpandDuration,
                            easing = FastOutSlowInEasing,
                        ),
                        initialOffsetY = { -it / 4 },
                    ),
                exit = fadeOut(
                    animationSpec = tween(
                        durationMillis = RetryRowFadeDuration,
                        easing = FastOutSlowInEasing,
                    ),
                ) +
                    slideOutVertically(
                        animationSpec = tween(
                            durationMillis = RetryRowExpandDuration,
                            easing = FastOutSlowInEasing,
                        ),
                        targetOffsetY = { -it / 4 },
                    ),
                label = "retry_row_visibility",
            ) {
                // Receives the same guarded retry as the failed card, so tapping either one
                // restarts the loading window.
                RetryRequestsRow(
                    enabled = enabled && !shouldShowLoadingCard,
                    onReloadClick = requestRetry,
                )
            }
        }

        // Crossfades the whole card content on a state change. Height, shape and colour come from
        // the enclosing scope, so the outgoing content is already drawn with the new values during
        // the fade.
        AnimatedContent(
            targetState = contentState,
            transitionSpec = {
                fadeIn(
                    animationSpec = tween(
                        durationMillis = CardContentDuration,
                        easing = FastOutSlowInEasing,
                    ),
                ) togetherWith
                    fadeOut(
                        animationSpec = tween(
                            durationMillis = CardContentDuration,
                            easing = FastOutSlowInEasing,
                        ),
                    )
            },
            label = "server_displayer_card",
        ) { state ->
            val baseCardModifier = Modifier
                .fillMaxWidth()
                .height(cardHeight)
                .clip(containerShape)
                .background(cardBackgroundColor)

            // Taps are blocked during the countdown. In the Error state the card itself triggers a
            // retry; in Default and idle Loading it forwards to onClick.
            Row(
                modifier = baseCardModifier
                    .clickable(
                        enabled = enabled && !shouldShowLoadingCard,
                        onClick = when (state) {
                            ServerCardContentState.Error -> requestRetry
                            else -> onClick
                        },
                    )
                    .padding(horizontal = AppSpacing.spacing06),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                when (state) {
                    ServerCardContentState.Error -> {
                        ErrorContent()
                    }
                    ServerCardContentState.Loading -> {
                        LoadingContent(
                            countdownSecondsLeft = countdownSecondsLeft,
                            showCountdown = shouldShowLoadingCard,
                        )
                    }
                    ServerCardContentState.Default -> {
                        // dimContent greys the flag, title and trailing info but leaves the card
                        // clickable, unlike enabled, which also blocks taps.
                        DefaultContent(
                            remarkTitle = flagUi.title,
                            flagAssetPath = flagUi.flagAssetPath,
                            contentEnabled = enabled && !dimContent,
                            ping = ping,
                            showArrowButton = arrowButton,
                            serverName = serverName,
                            isLocked = isLocked,
                            showRadioButton = radioButton,
                            isSelected = selected,
                        )
                    }
                }
            }
        }
    }
}

/**
 * Converts an elapsedRealtime deadline into whole seconds left, rounded up and never below 1; a
 * deadline of 0 or less yields 3.
 */
@Composable
private fun rememberCountdownSeconds(deadlineMs: Long): Int {
    // Keyed on the deadline, so a new window starts from the current clock instead of a reading
    // left over from the previous window.
    val nowMs = remember(deadlineMs) { mutableLongStateOf(SystemClock.elapsedRealtime()) }
    LaunchedEffect(deadlineMs) {
        if (deadlineMs <= 0L) return@LaunchedEffect
        // Polls four times a second and stops once the deadline passes, so no coroutine keeps
        // ticking after the countdown reaches its floor.
        while (true) {
            val elapsed = SystemClock.elapsedRealtime()
            nowMs.longValue = elapsed
            if (elapsed >= deadlineMs) break
            delay(250L)
        }
    }
    if (deadlineMs <= 0L) return ManualRetryCooldownSeconds
    val remainingMs = (deadlineMs - nowMs.longValue).coerceAtLeast(0L)
    // Ceiling division: 3000 ms left gives 3, 2000 gives 2, 900 gives 1, and 0 is raised to 1. The
    // display therefore runs 3, 2, 1 and holds at 1 until the failed state replaces it.
    return ((remainingMs + 999L) / 1000L).toInt().coerceAtLeast(1)
}

/**
 * The weighted inner row takes the free width, so the spinner sits at the card's end whether or
 * not the countdown text is drawn.
 */
@Composable
private fun RowScope.LoadingContent(
    countdownSecondsLeft: Int,
    showCountdown: Boolean,
) {
    Row(
        modifier = Modifier
            .weight(1f),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (showCountdown) {
            TextLoadingCountdown(
                secondsLeft = countdownSecondsLeft,
            )
        }
    }
    Spacer(modifier = Modifier.width(AppSpacing.spacing03))
    LagomCircularLoader(color = appColors.textSecondary)
}

@Composable
private fun RowScope.DefaultContent(
    remarkTitle: String,
    flagAssetPath: String?,
    contentEnabled: Boolean,
    ping: Int?,
    showArrowButton: Boolean,
    serverName: String,
    isLocked: Boolean,
    showRadioButton: Boolean,
    isSelected: Boolean,
) {
    // A weight with fill false lets the leading group shrink when space runs out but never
    // stretch, which leaves the trailing info at its natural width.
    Row(
        modifier = Modifier.weight(1f, fill = false),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (flagAssetPath != null) {
            FlagWithOverlay(flagAssetPath = flagAssetPath, enabled = contentEnabled)
        }
        // The title also shrinks without filling, so a long name is ellipsized on one line before
        // it can crowd out the flag or the trailing info.
        Text(
            modifier = Modifier
                .weight(1f, fill = false).padding(end = 4.dp),
            text = remarkTitle,
            color = if (contentEnabled) appColors.textPrimary else appColors.textDisable,
            style = text15Medium,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }

    TrailingServerInfo(
        ping = ping,
        contentEnabled = contentEnabled,
        showArrowButton = showArrowButton,
        serverName = serverName,
        isLocked = isLocked,
        showRadioButton = showRadioButton,
        isSelected = isSelected,
    )
}

@Composable
private fun TrailingServerInfo(
    ping: Int?,
    contentEnabled: Boolean,
    showArrowButton: Boolean,
    serverName: String,
    isLocked: Boolean,
    showRadioButton: Boolean,
    isSelected: Boolean,
) {
    Row(
        modifier = Modifier,
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing02),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Locked servers show no ping at all. A ping of 100 or less uses the success colour and
        // anything above it a faded secondary colour: 28 is success and 150 is faded. Disabled
        // content overrides both with the disabled colour.
        if (ping != null && !isLocked) {
            val pingText = stringResource(R.string.ping, ping)
            val pingColor = if (!contentEnabled) {
                appColors.textDisable
            } else if (ping <= 100) {
                appColors.bgSuccess
            } else {
                appColors.textSecondary.copy(alpha = 0.6f)
            }
            Text(
                text = pingText,
                color = pingColor,
                style = text14Medium,
            )
            PingIndicator(
                ping = ping,
                enabled = contentEnabled,
            )
        } else if (ping == null && !isLocked) {
            // An unknown ping on an unlocked server shows a placeholder dash, so the trailing
            // layout keeps a value in that place.
            Text(
                text = "—",
                color = appColors.textDisable,
                style = text14Medium,
            )
        }
        // The arrow needs a non-empty name as well as the flag.
        if (showArrowButton && serverName.isNotEmpty()) {
            Icon(
                painter = painterResource(R.drawable.ic_arrow_down),
                contentDescription = "Expand",
                tint = if (contentEnabled) appColors.graphicSecondary else appColors.textDisable,
            )
        }
        if (isLocked) {
            Icon(
                painter = painterResource(R.drawable.lock_icon),
                contentDescription = "Locked",
                modifier = Modifier.size(18.dp),
                tint = appColors.textDisable,
            )
        }
        // Locking replaces the radio button with the lock icon, so both never appear together.
        if (showRadioButton && !isLocked) {
            CustomRadioButton(
                selected = isSelected,
                modifier = Modifier.size(24.dp),
            )
        }
    }
}

/**
 * Shows the loading label, a bracketed seconds digit and three pulsing dots on one line.
 */
@Composable
private fun TextLoadingCountdown(
    secondsLeft: Int,
    modifier: Modifier = Modifier,
) {
    // One shared phase runs from 0 to 1 every 900 ms and then restarts; each dot offsets it to
    // form a travelling wave.
    val transition = rememberInfiniteTransition(label = "loading_dots")
    val dotsPhase by transition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(
                durationMillis = CountdownDotsAnimationDuration,
                easing = LinearEasing,
            ),
            repeatMode = RepeatMode.Restart,
        ),
        label = "loading_dots_progress",
    )

    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = stringResource(R.string.loading_data),
            color = appColors.textPrimary,
            style = text16Medium,
        )
        Text(
            text = " [",
            color = appColors.textPrimary,
            style = text16Medium,
        )
        // Clamps the digit to 1..3. A falling value such as 3 to 2 slides the new digit in from
        // half its height below and pushes the old one a third of its height upward. A rise, as
        // after a retry from 1 back to 3, runs the other way. The 140 ms fade-out ends before the
        // 180 ms slide.
        AnimatedContent(
            targetState = secondsLeft.coerceIn(1, ManualRetryCooldownSeconds),
            transitionSpec = {
                val direction = if (targetState < initialState) 1 else -1
                (
                    slideInVertically(
                        animationSpec = spring(
                            stiffness = 400f,
                            dampingRatio = Spring.DampingRatioNoBouncy,
                        ),
                        initialOffsetY = { fullHeight -> direction * (fullHeight / 2) },
                    ) + fadeIn(
                        animationSpec = tween(CountdownDigitTransitionDuration)
                    )
                    ) togetherWith (
                    slideOutVertically(
                        animationSpec = tween(
                            durationMillis = CountdownDigitTransitionDuration,
                            easing = FastOutSlowInEasing,
                        ),
                        targetOffsetY = { fullHeight -> -direction * (fullHeight / 3) },
                    ) + fadeOut(
                        animationSpec = tween(140)
                    )
                    )
            },
            label = "loading_seconds",
        ) { secondsValue ->
            Text(
                text = secondsValue.toString(),
                color = appColors.textPrimary,
                style = text16Medium,
            )
        }
        // Alpha is set inside graphicsLayer, so the per-frame phase is read when the layer is
        // drawn and the dots do not recompose on every frame.
        repeat(3) { index ->
            Text(
                text = ".",
                modifier = Modifier.graphicsLayer {
                    alpha = loadingDotAlpha(
                        dotIndex = index,
                        progress = dotsPhase,
                    )
                },
                color = appColors.textPrimary,
                style = text16Medium,
            )
        }
        Text(
            text = "]",
            color = appColors.textPrimary,
            style = text16Medium,
        )
    }
}

/**
 * Each dot lags the one before it by 0.2 of the cycle, wrapped back into 0..1. A dot is fully lit
 * for the first third of its local phase, fades linearly to minAlpha across the second third, and
 * stays dim for the rest.
 */
private fun loadingDotAlpha(
    dotIndex: Int,
    progress: Float,
    minAlpha: Float = CountdownMinDotAlpha,
): Float {
    val normalized = progress.coerceIn(0f, 1f)
    val phaseStep = 0.2f
    // At progress 0.5, dot 0 has a local phase of 0.5, so t is about 0.52 and alpha about 0.58,
    // while dot 2 has 0.1 and is fully lit. At progress 0.1, dot 1 wraps from -0.1 to 0.9 and sits
    // at 0.18.
    var local = normalized - dotIndex * phaseStep
    if (local < 0f) local += 1f

    return when {
        local < 0.33f -> 1f
        local < 0.66f -> {
            val t = (local - 0.33f) / 0.33f
            1f - (1f - minAlpha) * t
        }
        else -> minAlpha
    }
}

/**
 * The flexible spacer pushes the warning icon to the far end; the icon uses a fixed tint instead
 * of a theme colour.
 */
@Composable
private fun ErrorContent() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing02),
            horizontalAlignment = Alignment.Start,
        ) {
            Text(
                text = stringResource(R.string.loading_failed_title),
                color = appColors.textPrimary,
                style = text16Medium,
            )
            Text(
                text = stringResource(R.string.loading_failed_subtitle),
                color = appColors.textSecondary,
                style = text14Medium,
            )
        }
        Spacer(modifier = Modifier.weight(1f))
        Icon(
            painter = painterResource(R.drawable.ic_warning_circle),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color(0xFFF59E0B),
        )
    }
}

/**
 * The whole strip is the touch target; when disabled it still renders but ignores taps.
 */
@Composable
private fun RetryRequestsRow(
    enabled: Boolean,
    onReloadClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(enabled = enabled, onClick = onReloadClick)
            .padding(AppSpacing.spacing03),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(R.drawable.ic_retry_refresh),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = appColors.textPrimary,
        )
        Text(
            modifier = Modifier.padding(start = 4.dp),
            text = stringResource(R.string.main_server_reload_requests),
            color = appColors.textPrimary,
            style = text14Medium,
        )
    }
}

/**
 * Offscreen compositing gives the flag its own layer, so the overlay blend mixes the gradient with
 * the flag's pixels only, not with whatever lies behind the card. After the image is drawn, a
 * gradient is blended over it and a thin rounded border is stroked on top.
 */
@Composable
private fun FlagWithOverlay(
    flagAssetPath: String,
    enabled: Boolean,
) {
    Box(
        modifier = Modifier
            .size(width = 24.dp, height = 18.dp)
            .clip(RoundedCornerShape(4.dp))
            .graphicsLayer(compositingStrategy = CompositingStrategy.Offscreen)
            .drawWithContent {
                drawContent()
                drawRect(
                    brush = FlagOverlayBrush,
                    blendMode = BlendMode.Overlay,
                )
                // A stroke is centred on its path. Insetting by half the width and shrinking the
                // size by the full width keeps the whole border inside the clipped bounds; at
                // 0.75dp the rectangle starts 0.375dp in.
                val strokeWidth = 0.75.dp.toPx()
                drawRoundRect(
                    color = Color(0x1A000000),
                    topLeft = Offset(strokeWidth / 2f, strokeWidth / 2f),
                    size = Size(
                        width = size.width - strokeWidth,
                        height = size.height - strokeWidth,
                    ),
                    cornerRadius = CornerRadius(4.dp.toPx()),
                    style = Stroke(width = strokeWidth),
                )
            },
        contentAlignment = Alignment.TopStart,
    ) {
        // Crop fills the 24 by 18 box whatever the image's shape; disabled flags are drawn at 60%
        // alpha.
        AsyncImage(
            model = flagAssetPath,
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop,
            alpha = if (enabled) 1f else 0.6f,
        )
    }
}

/**
 * Runs from white at 70% alpha at the top to black at 30% at the bottom; blended as an overlay, it
 * lightens the upper part of the flag and darkens the lower part.
 */
private val FlagOverlayBrush = Brush.verticalGradient(
    colors = listOf(
        Color.White.copy(alpha = 0.7f),
        Color.Black.copy(alpha = 0.3f),
    ),
)

/**
 * A named server with ping 28 and the arrow renders the 72dp default card with a success-coloured
 * ping.
 */
@PreviewLightDark
@Composable
private fun ServerDisplayerPreview() {
    AppTheme {
        ServerDisplayer(
            ping = 28,
            serverName = "US New-York",
            showLoadingState = false,
            showErrorState = false,
            arrowButton = true,
        )
    }
}
