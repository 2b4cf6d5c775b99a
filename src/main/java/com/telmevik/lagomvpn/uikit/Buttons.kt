/*
 * Draws a full-width, 48 dp rounded button whose taps go through a 150 ms debounced click handler,
 * with an optional tinted texture behind the label and an optional icon before or after it. The
 * caller's modifier comes first in the chain, and the fixed width, height, clip, glow and click
 * modifiers are added after it. Inside the surface, a Box stacks the texture under a centred Row.
 * The Row's text is either shown directly or cross-faded whenever the text value changes. A
 * preview renders three sample setups.
 */
package com.telmevik.lagomvpn.uikit

import androidx.annotation.DrawableRes
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.SizeTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.LagomButtonIconPosition.END
import com.telmevik.lagomvpn.uikit.LagomButtonIconPosition.START
import com.telmevik.lagomvpn.uikit.modifiers.bottomInnerShadow
import com.telmevik.lagomvpn.uikit.modifiers.debouncedClickable
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import kotlin.time.Duration.Companion.milliseconds

/**
 * The icon shows only when iconRes is set and iconPosition equals START or END, so passing null
 * for iconPosition hides the icon even when a resource is given. The trailing onClick lambda is
 * wrapped once more before it reaches debouncedClickable.
 */
@Composable
fun LagomButton(
    modifier: Modifier = Modifier,
    text: String,
    color: Color = appColors.bgAccent,
    textColor: Color = appColors.textPrimary,
    @DrawableRes textureRes: Int? = null,
    @DrawableRes iconRes: Int? = null,
    iconPosition: LagomButtonIconPosition? = END,
    showInnerGlow: Boolean = false,
    animateTextChanges: Boolean = false,
    textStyle: TextStyle = text14Medium,
    horizontalPadding: Dp = AppSpacing.spacing05,
    maxLines: Int = 1,
    onClick: () -> Unit,
) {
    // One shape value is shared by the clip and the Surface, so the clipped area and the painted
    // background have the same 16 dp corners.
    val shape = RoundedCornerShape(size = 16.dp)
    // The clip comes before the glow and the click modifiers in the chain, so anything those later
    // modifiers draw is cut to the rounded outline.
    Surface(
        modifier = modifier
            .fillMaxWidth()
            .height(height = 48.dp)
            .clip(shape)
            .then(if (showInnerGlow) Modifier.bottomInnerShadow() else Modifier)
            .debouncedClickable(150.milliseconds, onClick = { onClick() }),
        shape = shape,
        color = color,
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // The Box draws its children in order, so the texture always sits under the Row and
            // fills the whole button before the label is drawn over it.
            if (textureRes != null) {
                Image(
                    painter = painterResource(id = textureRes),
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .drawWithContent {
                            // The texture is drawn first. The rectangle is then blended in Color
                            // mode, which keeps the texture's light and dark detail but takes hue
                            // and saturation from the overlay. As a result, every texture comes
                            // out in the same hue, whatever colours the drawable has.
                            drawContent()
                            // Tint the texture with a fixed colour overlay
                            drawRect(
                                color = Color(0xFF8B44DD),
                                blendMode = BlendMode.Color,
                            )
                        },
                    contentScale = ContentScale.Crop,
                )
            }
            // The horizontal padding keeps the label and icons away from the rounded edges. Long
            // text is then cut to maxLines and ends in an ellipsis instead of running into the
            // corners.
            Row(
                modifier = Modifier.padding(horizontal = horizontalPadding),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The leading icon is fixed at 16 dp. The trailing icon at the end of the Row has
                // no size modifier, so it keeps the painter's own size.
                if (iconRes != null && iconPosition == START) {
                    Icon(
                        painter = painterResource(id = iconRes),
                        contentDescription = null,
                        modifier = Modifier
                            .padding(end = AppSpacing.spacing03)
                            .size(size = 16.dp),
                        tint = textColor,
                    )
                }
                // AnimatedContent is keyed on the text string, so a transition runs only when that
                // string changes. The new label fades in over 220 ms while the old one fades out
                // over 140 ms. SizeTransform with clip off lets the width change without cutting
                // either label during the resize.
                if (animateTextChanges) {
                    AnimatedContent(
                        targetState = text,
                        transitionSpec = {
                            fadeIn(animationSpec = tween(durationMillis = 220)) togetherWith
                                fadeOut(animationSpec = tween(durationMillis = 140)) using
                                SizeTransform(clip = false)
                        },
                        label = "lagom_button_text",
                    ) { animatedText ->
                        Text(
                            text = animatedText,
                            style = textStyle,
                            color = textColor,
                            textAlign = TextAlign.Center,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = maxLines,
                        )
                    }
                } else {
                    // This branch uses the same style, colour, alignment and line limit as the
                    // animated one, so switching animateTextChanges changes only the transition
                    // and not how the text looks.
                    Text(
                        text = text,
                        style = textStyle,
                        color = textColor,
                        textAlign = TextAlign.Center,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = maxLines,
                    )
                }
                if (iconRes != null && iconPosition == END) {
                    Icon(
                        painter = painterResource(id = iconRes),
                        contentDescription = null,
                        modifier = Modifier.padding(start = AppSpacing.spacing03),
                        tint = textColor,
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun LagomButtonPreview() {
    AppTheme {
        Column(
            modifier = Modifier.padding(all = 16.dp),
            verticalArrangement = Arrangement.spacedBy(space = 12.dp),
        ) {
            // The empty trailing lambda is the onClick argument. This sample shows the texture
            // alone, with no icon and the default colours.
            LagomButton(
                text = "Disconnect",
                textureRes = R.drawable.bung_tom,
            ) {}
            // This sample has no texture, so only the Surface colour shows behind the leading
            // icon.
            LagomButton(
                text = "Disconnected",
                color = appColors.bgSwitchSelected,
                textColor = appColors.textOnAccent,
                iconRes = R.drawable.ic_vpn_connect_idle,
                iconPosition = START,
            ) {}
            // This sample combines a texture with the inner glow on the accent colour.
            LagomButton(
                text = "Upgrade",
                color = appColors.bgAccent,
                textColor = appColors.textOnAccent,
                textureRes = R.drawable.pinkbung_top,
                showInnerGlow = true,
            ) {}
        }
    }
}
