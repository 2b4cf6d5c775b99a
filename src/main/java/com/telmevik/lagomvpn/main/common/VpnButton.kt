/*
 * Renders the circular connect button, whose size, press feedback, glow position and clickability
 * follow a ConnectionState. Animated values for press scale, diameter and a vertical glow offset
 * are computed first, then read by the Canvas. The Canvas paints a background disc, a purple
 * radial glow limited to that disc, and the button artwork on top. While Connecting, the button
 * shrinks, ignores clicks and passes isLoading to ConnectivityIndicator.
 */
package com.telmevik.lagomvpn.main.common

import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.TileMode
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.imageResource
import androidx.compose.ui.tooling.preview.PreviewLightDark
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.main.ConnectionState
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.resources.R
import kotlin.math.roundToInt

@Composable
fun VpnButton(
    modifier: Modifier = Modifier,
    state: ConnectionState,
    onClick: (() -> Unit)? = {},
    backgroundColor: Color = getAppColors().bgNeutral,
    enabled: Boolean = true
) {
    // The same source is handed to clickable, so the press events it emits drive isPressed and the
    // shrink-on-press scale.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    
    // Pressing scales to 95% in 150ms; because this is applied in graphicsLayer, it changes only
    // drawing, not the space taken in layout.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.95f else 1f,
        animationSpec = tween(durationMillis = 150, easing = FastOutSlowInEasing),
    )

    // Connecting shrinks the diameter from 180dp to 160dp over 500ms, and both the Box and the
    // Canvas take the animated value.
    val sizeDp = if(state == ConnectionState.Connecting) 160.dp else 180.dp
    val pxSize by animateDpAsState(
        targetValue = sizeDp,
        animationSpec = tween(durationMillis = 500),
    )
    // Glow centre shift in pixels from the canvas centre. At 180dp the centre is at 90dp, so
    // Disconnected puts the glow at -55dp above the disc; with a 180dp radius it fades to
    // transparent at 125dp. Connecting at 160dp puts it at -16dp, and Connected centres it.
    val offsetY by animateFloatAsState(
        targetValue = with(LocalDensity.current) {
            when (state) {
                ConnectionState.Disconnected -> -145.dp.toPx()
                ConnectionState.Connecting -> -96.dp.toPx()
                ConnectionState.Connected -> 0f.dp.toPx()
            }
        },
        animationSpec = tween(durationMillis = 500),
    )

    val resources = LocalResources.current
    // Decoded only on first composition, because remember has no keys, so later resource changes
    // do not reload it.
    val buttonImage = remember { ImageBitmap.imageResource(resources, R.drawable.vpn_button) }
    
    // Clicks are ignored whenever the caller disables the button, and throughout Connecting
    // regardless of enabled.
    val isEnabled = enabled && state != ConnectionState.Connecting
    
    Box(
        modifier = modifier
            .graphicsLayer {
                scaleX = scale
                scaleY = scale
            }
            .size(pxSize)
            .clip(CircleShape)
            .clickable(
                interactionSource = interactionSource,
                onClick = { onClick?.invoke() },
                enabled = isEnabled
            ),
        contentAlignment = Alignment.Center
    ) {
        Canvas(modifier = Modifier.size(pxSize)) {
            val baseCenter = center
            val centerY = baseCenter.y + offsetY  // Add the offset to move center up or down

            // The disc is drawn first because the glow's SrcAtop blend paints only over pixels
            // that are already present.
            drawCircle(
                color = backgroundColor,
                radius = size.width / 2,
            )

            // Decal tile mode leaves everything beyond the radius transparent instead of repeating
            // the edge colour.
            val gradient = Brush.radialGradient(
                colors = listOf(Color(0xFF614EF2), Color.Transparent),
                center = Offset(baseCenter.x, centerY),
                radius = size.width,
                tileMode = TileMode.Decal,
            )
            
            drawCircle(
                brush = gradient,
                radius = size.width,
                center = Offset(baseCenter.x, centerY),
                blendMode = BlendMode.SrcAtop,
            )
            
            // The artwork is stretched to the canvas size, so it follows the animated diameter.
            drawImage(
                image = buttonImage,
                dstSize = IntSize(size.width.roundToInt(), size.height.roundToInt()),
            )
        }
        
        ConnectivityIndicator(isLoading = state == ConnectionState.Connecting)
    }
}

@PreviewLightDark
@Composable
private fun VpnButtonDisablePreview() {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VpnButton(state = ConnectionState.Disconnected)
        VpnButton(state = ConnectionState.Connecting)
        VpnButton(state = ConnectionState.Connected)
    }
}

@PreviewLightDark
@Composable
private fun VpnButtonInteractivePreview() {
    // The state lives in the preview and advances Disconnected, Connecting, Connected and back on
    // each Toggle State click; tapping VpnButton does nothing here, since its default onClick is
    // empty.
    var state by remember { mutableStateOf<ConnectionState>(ConnectionState.Disconnected) }
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        VpnButton(state = state)
        Button(
            modifier = Modifier.padding(top = 16.dp),
            onClick = {
                state = when (state) {
                    ConnectionState.Disconnected -> ConnectionState.Connecting
                    ConnectionState.Connecting -> ConnectionState.Connected
                    ConnectionState.Connected -> ConnectionState.Disconnected
                }
            }) {
            Text(
                text = "Toggle State"
            )
        }
    }
}

/**
 * Row-scoped content showing the label Next State, with the same type as Material3 Button's
 * content slot.
 */
val VpnButtonLambda: @Composable RowScope.() -> Unit = {
    Text(text = "Next State")
}
