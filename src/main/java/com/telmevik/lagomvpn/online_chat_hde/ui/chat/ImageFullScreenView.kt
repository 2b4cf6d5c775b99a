/*
 * Shows a chat image full-screen with pinch and double-tap zoom. ImageFullScreen builds the image
 * address, loads it with Coil at a size limited by the display, and watches the painter state to
 * show a spinner, the zoomable image or an error text. ZoomableImage keeps scale, offset and
 * container size in remembered state. Both gesture handlers update that state and pass the offset
 * through clampOffset before graphicsLayer applies scale and translation around the center.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import coil3.compose.AsyncImagePainter
import coil3.compose.rememberAsyncImagePainter
import coil3.request.CachePolicy
import coil3.request.ImageRequest
import coil3.request.crossfade
import com.telmevik.lagomvpn.online_chat_hde.models.FileData
import com.telmevik.lagomvpn.online_chat_hde.ui.ChatUIConfig
import com.telmevik.lagomvpn.online_chat_hde.ui.MessageLoading

@Composable
internal fun ImageFullScreen(
    image: FileData.Image,
    baseURL: String,
    uiConfig: ChatUIConfig
) {
    val context = LocalContext.current

    // Resolve image URL
    val imageUrl = remember(baseURL, image.link) {
        // A link containing "://" is used as it is. Any other link is joined to baseURL by plain
        // concatenation, so any slash between them must already be in one of the two strings.
        if (image.link.contains("://")) image.link else baseURL + image.link
    }

    // High resolution but not excessive
    val highResSize = remember(context) {
        val displayMetrics = context.resources.displayMetrics
        // The target size is twice the longer screen side, limited to 1080..2048. For example, a
        // 1080x2400 display gives 4800, which is coerced to 2048, and a 400-pixel side gives 800,
        // which is raised to 1080.
        val maxSize = maxOf(displayMetrics.widthPixels, displayMetrics.heightPixels)
        (maxSize * 2).coerceIn(1080, 2048) // Up to 2K max, minimum 1080p
    }

    val imageLoader = ImageRequest.Builder(context)
        .data(imageUrl)
        .crossfade(false)
        .size(highResSize, highResSize)
        .memoryCachePolicy(CachePolicy.ENABLED)
        .diskCachePolicy(CachePolicy.ENABLED)
        .build()

    val painter = rememberAsyncImagePainter(imageLoader)
    // Collecting the state flow makes the when below recompose as loading moves from Loading to
    // Success or Error.
    val painterState by painter.state.collectAsState()

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(uiConfig.colors.background)
    ) {
        // Any other state, such as Empty, leaves only the background visible.
        when (painterState) {
            is AsyncImagePainter.State.Loading -> {
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    MessageLoading(
                        color = uiConfig.colors.userLoadingImageColor,
                        size = 40.dp
                    )
                }
            }

            is AsyncImagePainter.State.Success -> {
                ZoomableImage(
                    painter = painter,
                    contentDescription = image.name
                )
            }

            is AsyncImagePainter.State.Error -> {
                Text(
                    text = uiConfig.texts.errorImageLoading,
                    modifier = Modifier.align(Alignment.Center),
                    color = uiConfig.colors.errorSecondary
                )
            }

            else -> {}
        }
    }
}

@Composable
private fun ZoomableImage(
    painter: Painter,
    contentDescription: String
) {
    // scale stays within 1..5. offset is a pixel translation from the centered position.
    // containerSize comes from onSizeChanged, and the gesture blocks read it when each event
    // arrives.
    var scale by remember { mutableStateOf(1f) }
    var offset by remember { mutableStateOf(Offset.Zero) }
    var containerSize by remember { mutableStateOf(IntSize.Zero) }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .onSizeChanged { containerSize = it }
            .clipToBounds()
            .pointerInput(Unit) {
                detectTransformGestures(panZoomLock = false) { centroid, pan, zoom, rotation ->
                    val oldScale = scale
                    // zoom is the factor for this event alone, and rotation is ignored. Once scale
                    // reaches 1 or 5, newScale / oldScale is 1, so only the pan changes the
                    // offset.
                    val newScale = (scale * zoom).coerceIn(1f, 5f)

                    val containerCenter = Offset(containerSize.width / 2f, containerSize.height / 2f)
                    val centroidFromCenter = centroid - containerCenter

                    // Calculate offset adjustment for zoom around centroid
                    val zoomOffsetAdjustment = centroidFromCenter * (1 - newScale / oldScale)

                    // This keeps the content under the centroid in place while scaling. For
                    // example, with old scale 1, new scale 2, offset 0 and a centroid 100 px right
                    // of center, the adjustment is 100 * (1 - 2) = -100. The point that was at
                    // +100 then maps to 2 * 100 - 100 = 100.
                    val newOffset = offset * (newScale / oldScale) + pan + zoomOffsetAdjustment

                    // Clamp offset based on current container size (works for both portrait and landscape)
                    val clampedOffset = clampOffset(
                        containerSize = containerSize,
                        offset = newOffset,
                        scale = newScale
                    )

                    // The offset is clamped against newScale, so a zoom-out that shrinks the
                    // limits also pulls the offset back inside them.
                    offset = clampedOffset
                    scale = newScale
                }
            }
            // Double tap to zoom in/out - works in any orientation
            .pointerInput(Unit) {
                // Any scale below 2 jumps to 2.5 toward the tapped point. A scale of 2 or more
                // resets to 1 with no offset.
                detectTapGestures(
                    onDoubleTap = { tapPosition ->
                        // Toggle between 1x and 2.5x zoom
                        val targetScale = if (scale < 2f) 2.5f else 1f
                        val oldScale = scale

                        val containerCenter = Offset(
                            containerSize.width / 2f,
                            containerSize.height / 2f
                        )

                        // Tap position relative to center
                        val tapFromCenter = tapPosition - containerCenter

                        if (targetScale == 1f) {
                            // Reset to default
                            scale = 1f
                            offset = Offset.Zero
                        } else {
                            // Zoom to tapped point
                            val newOffset = if (oldScale != targetScale) {
                                // For example, from scale 1 with a tap 200 px right of center, the
                                // adjustment is 200 * (1 - 2.5) = -300, which moves that point's
                                // content to 2.5 * 200 - 300 = 200, under the finger.
                                val zoomAdjustment = tapFromCenter * (1 - targetScale / oldScale)
                                offset + zoomAdjustment
                            } else {
                                offset
                            }

                            scale = targetScale
                            offset = clampOffset(
                                containerSize = containerSize,
                                offset = newOffset,
                                scale = targetScale
                            )
                        }
                    }
                )
            }
    ) {
        // ContentScale.Fit sizes the image to the container at scale 1, and graphicsLayer then
        // scales it about its center before translating.
        Image(
            painter = painter,
            contentDescription = contentDescription,
            modifier = Modifier
                .fillMaxSize()
                .graphicsLayer(
                    scaleX = scale,
                    scaleY = scale,
                    translationX = offset.x,
                    translationY = offset.y,
                    transformOrigin = TransformOrigin(0.5f, 0.5f)
                ),
            contentScale = ContentScale.Fit
        )
    }
}

// Works for both portrait and landscape
private fun clampOffset(
    containerSize: IntSize,
    offset: Offset,
    scale: Float
): Offset {
    // At scale 1, or before the first size measurement, panning is disabled by forcing the offset
    // to zero.
    if (scale <= 1f || containerSize == IntSize.Zero) {
        return Offset.Zero
    }

    val containerWidth = containerSize.width.toFloat()
    val containerHeight = containerSize.height.toFloat()

    // Maximum allowed offset based on current scale
    val maxOffsetX = (containerWidth * (scale - 1)) / 2
    // Limits come from the container, not the fitted image. For example, a width of 1000 at scale
    // 3 gives 1000 * 2 / 2 = 1000, because the 3000-wide layer overhangs each side by 1000.
    val maxOffsetY = (containerHeight * (scale - 1)) / 2

    return Offset(
        x = offset.x.coerceIn(-maxOffsetX, maxOffsetX),
        y = offset.y.coerceIn(-maxOffsetY, maxOffsetY)
    )
}
