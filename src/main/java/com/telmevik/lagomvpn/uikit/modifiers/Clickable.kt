/*
 * Supplies a click modifier that drops taps arriving too soon after the last accepted one, timing
 * them with the monotonic elapsed-realtime clock. The timestamp lives in remembered state that
 * survives recomposition. Optional circle clipping is applied before the clickable, so the press
 * area follows the clip. Long clicks go straight to onLongClick without debouncing.
 */
package com.telmevik.lagomvpn.uikit.modifiers

import android.os.SystemClock
import androidx.compose.foundation.Indication
import androidx.compose.foundation.LocalIndication
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.clip
import kotlin.time.Duration
import kotlin.time.Duration.Companion.milliseconds

/**
 * Clickable that ignores clicks arriving within [delay] of the last accepted click.
 *
 * @param continuous - when true, every click restarts the debounce window, even a click that was ignored
 * @param rippleOnSuccess - when true, the current LocalIndication is shown on press, otherwise no indication
 */
@Suppress("ModifierComposed", "ModifierParameter")
fun Modifier.debouncedClickable(
    delay: Duration = 300.milliseconds,
    continuous: Boolean = false,
    enabled: Boolean = true,
    clipToCircle: Boolean = false,
    interactionSource: MutableInteractionSource = MutableInteractionSource(),
    onLongClick: (() -> Unit)? = null,
    rippleOnSuccess: Boolean = true,
    onClick: () -> Unit,
) = composed {

    // Holds the elapsed-realtime of the last accepted click. Starting at 0 lets the first click
    // through once the device has been up longer than delay.
    val state = remember { mutableLongStateOf(0) }
    // Read at click time, so the remembered handler calls the newest onClick without being
    // rebuilt.
    val currentOnClick = rememberUpdatedState(onClick)

    val indication: Indication? = if (rippleOnSuccess) LocalIndication.current else null

    then(
        if (clipToCircle) Modifier.clip(CircleShape) else Modifier,
    ).combinedClickable(
        interactionSource = interactionSource,
        indication = indication,
        enabled = enabled,
        onLongClick = onLongClick,
        onClick = remember(delay, continuous, currentOnClick) {
            {
                val current = SystemClock.elapsedRealtime()
                // A zero delay turns debouncing off. The comparison is strict: with delay 300 and
                // the last click at 1000, a click at 1300 is ignored and one at 1301 is accepted.
                if (delay.inWholeMilliseconds == 0L ||
                    state.longValue + delay.inWholeMilliseconds < current
                ) {
                    state.longValue = current
                    currentOnClick.value()
                }
                // In continuous mode an ignored click at 1250 still moves the window, so the next
                // click must come after 1550.
                if (continuous) {
                    state.longValue = current
                }
            }
        },
    )
}
