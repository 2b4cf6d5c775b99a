/*
 * A two-state toggle drawn as a rounded track with a circular thumb. It keeps no state of its own:
 * the caller passes isChecked and gets the requested opposite value through onCheckedChange, and
 * it only changes once the caller passes the new value back. A transition keyed on isChecked
 * slides the thumb, while the track color switches at once. A preview renders the checked state.
 */
package com.telmevik.lagomvpn.uikit.custom_widgets

import androidx.compose.animation.core.animateDp
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors

@Composable
fun LagomSwitch(
    modifier: Modifier = Modifier,
    isChecked: Boolean,
    onCheckedChange: (isChecked: Boolean) -> Unit,
) {
    // The thumb moves over 150 ms to its new offset. The track is 44 wide and the thumb is 20, so
    // at 22dp the thumb ends at 42, leaving the same 2dp margin as the unchecked position. Height
    // 24 minus 20 also leaves 2dp above and below.
    val transition = updateTransition(targetState = isChecked, label = "switch")
    // Horizontal offset of the thumb inside the track
    val alignment by transition.animateDp(
        transitionSpec = { tween(150) },
        label = "thumb offset",
    ) { checked ->
        if (checked) 22.dp else 2.dp
    }
    // With indication null, this remembered source gives clicks no ripple.
    val interactionSource = remember { MutableInteractionSource() }

    // Tapping anywhere on the track asks for the opposite value.
    Box(
        modifier = modifier
            .size(
                width = 44.dp,
                height = 24.dp,
            )
            .background(
                color = if (isChecked) appColors.bgAccent else appColors.bgOpaque,
                shape = RoundedCornerShape(16.dp),
            )
            .clickable(
                indication = null,
                interactionSource = interactionSource,
                onClick = {
                    onCheckedChange(!isChecked)
                }
            ),
        contentAlignment = Alignment.CenterStart,
    ) {
        // The thumb starts at CenterStart and is shifted right by the animated offset.
        Box(
            modifier = Modifier
                .size(20.dp)
                .offset(alignment)
                .background(
                    color = appColors.bgInverse,
                    shape = CircleShape,
                )
        )
    }
}

@Preview
@Composable
private fun LagomSwitchPreview() {
    // The empty callback ignores taps, so the preview stays checked.
    AppTheme {
        LagomSwitch(
            isChecked = true,
            onCheckedChange = {},
        )
    }
}
