/*
 * Renders a pill-shaped label badge with an optional leading icon in front of the text. The
 * `style` extension turns a `LagomTextBadgeSize` into a `LagomTextBadgeStyle`, and
 * `LagomTextBadge` reads every dimension from that style. The defaults are chained: `size` picks
 * `style`, and `style` picks `textStyle`. A caller-supplied `style` therefore replaces everything
 * the size would have given. The previews show both sizes and a custom style, each in light and
 * dark themes.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text10Medium
import com.telmevik.lagomvpn.uikit.theme.app.text10SemiBold
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium

/**
 * Get the [LagomTextBadgeStyle] for the current [LagomTextBadgeSize].
 */
val LagomTextBadgeSize.style: LagomTextBadgeStyle
    get() = when (this) {
        // S uses `spacing02` for both paddings and the icon size, with a 24dp minimum height and
        // 10sp medium text. `cornerRadius` and `iconSpacing` are omitted, so they take the
        // constructor defaults of `LagomTextBadgeStyle`.
        LagomTextBadgeSize.S -> {
            LagomTextBadgeStyle(
                horizontalPadding = AppSpacing.spacing02,
                verticalPadding = AppSpacing.spacing02,
                minHeight = 24.dp,
                iconSize = AppSpacing.spacing02,
                textStyle = text10Medium
            )
        }

        // M follows the same pattern one step up the scale: `spacing03` for padding and icon, a
        // 32dp minimum height, and 12sp medium text.
        LagomTextBadgeSize.M -> {
            LagomTextBadgeStyle(
                horizontalPadding = AppSpacing.spacing03,
                verticalPadding = AppSpacing.spacing03,
                minHeight = 32.dp,
                iconSize = AppSpacing.spacing03,
                textStyle = text12Medium
            )
        }
    }

/**
 * Composable for the [LagomTextBadge] primitive.
 *
 * @param text Main label
 * @param modifier Compose modifiers for common view properties, e.g. weight, visibility, etc.
 * @param leadingIcon Leading icon painter, if present.
 * @param size [LagomTextBadgeSize] that determines the style properties to apply.
 * @param style [LagomTextBadgeStyle] styling to apply (dependent on [size]).
 * @param containerColor [LagomTextBadge] background color.
 * @param contentColor Statically defined primary content color of the [LagomTextBadge].
 * @param iconTint Leading icon color.
 * @param textStyle Text style for the [LagomTextBadge] text.
 */
@Composable
fun LagomTextBadge(
    text: String,
    modifier: Modifier = Modifier,
    leadingIcon: Painter? = null,
    size: LagomTextBadgeSize = LagomTextBadgeSize.M,
    style: LagomTextBadgeStyle = size.style,
    containerColor: Color = appColors.bgAccentSecondary,
    contentColor: Color = appColors.graphicAccent,
    iconTint: Color = appColors.bgAccent,
    textStyle: TextStyle = style.textStyle
) {
    // The caller's modifier goes on this outer `Box`, not on the `Surface`. If the modifier makes
    // the box wider, for example by filling the width, the badge stays at its own size and sits
    // centered instead of stretching.
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        // `heightIn(min)` keeps the badge at least `minHeight` tall even when the padding plus
        // text is shorter, while larger text can still grow it. `contentColor` here also becomes
        // the default content color for the children.
        Surface(
            modifier = Modifier.heightIn(min = style.minHeight),
            shape = RoundedCornerShape(style.cornerRadius),
            color = containerColor,
            contentColor = contentColor
        ) {
            // The padding sits inside the `Surface`, so the container color and rounded shape
            // extend under it.
            Row(
                modifier = Modifier.padding(
                    horizontal = style.horizontalPadding,
                    vertical = style.verticalPadding
                ),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon and its spacer are emitted only when a painter is passed. Its
                // `contentDescription` is null, so accessibility services announce only the text.
                leadingIcon?.let {
                    Icon(
                        painter = it,
                        contentDescription = null,
                        modifier = Modifier.size(style.iconSize),
                        tint = iconTint
                    )
                    // `iconSpacing` sets the gap between the icon and the label. It is added only
                    // when an icon is present, so an icon-less badge has no leading gap.
                    Spacer(modifier = Modifier.width(style.iconSpacing))
                }
                // `color` is passed explicitly, so it takes precedence over any color in
                // `textStyle`. The label always uses `contentColor`.
                Text(
                    text = text,
                    modifier = if (leadingIcon != null) {
                        // With an icon, the label gets 4dp of trailing space beyond
                        // `horizontalPadding`. Without one, the horizontal padding is the same on
                        // both sides.
                        Modifier.padding(end = 4.dp)
                    } else {
                        Modifier
                    },
                    color = contentColor,
                    style = textStyle
                )
            }
        }
    }
}

/**
 * Size M with an icon in the light theme. It shares its preview name with the dark M preview.
 */
@Preview(
    name = "LagomTextBadge M",
    locale = "en",
    showBackground = true
)
@Composable
private fun LagomTextBadgeLightSizeMPreview() {
    AppTheme(
        useDarkMode = false,
        previewContent = {
            LagomTextBadge(
                text = "Example Label",
                leadingIcon = painterResource(R.drawable.ic_info),
                size = LagomTextBadgeSize.M
            )
        }
    )
}

/**
 * Size S with an icon in the light theme. This shows the 24dp minimum height and the `spacing02`
 * paddings.
 */
@Preview(
    name = "LagomTextBadge S",
    locale = "en",
    showBackground = true
)
@Composable
private fun LagomTextBadgeLightSizeSPreview() {
    AppTheme(
        useDarkMode = false,
        previewContent = {
            LagomTextBadge(
                text = "Example Label",
                leadingIcon = painterResource(R.drawable.ic_info),
                size = LagomTextBadgeSize.S
            )
        }
    )
}

/**
 * Size M in the dark theme, so `appColors` resolves to the dark palette.
 */
@Preview(
    name = "LagomTextBadge M",
    locale = "en",
    showBackground = true
)
@Composable
private fun LagomTextBadgeDarkSizeMPreview() {
    AppTheme(
        useDarkMode = true,
        previewContent = {
            LagomTextBadge(
                text = "Example Label",
                leadingIcon = painterResource(R.drawable.ic_info),
                size = LagomTextBadgeSize.M
            )
        }
    )
}

/**
 * Size S in the dark theme.
 */
@Preview(
    name = "LagomTextBadge S",
    locale = "en",
    showBackground = true
)
@Composable
private fun LagomTextBadgeDarkSizeSPreview() {
    AppTheme(
        useDarkMode = true,
        previewContent = {
            LagomTextBadge(
                text = "Example Label",
                leadingIcon = painterResource(R.drawable.ic_info),
                size = LagomTextBadgeSize.S
            )
        }
    )
}

/**
 * Passing `style` overrides `size.style`, so `size = S` here changes nothing in the layout. Only
 * `iconSize` (12dp) and `textStyle` are set; padding, `minHeight`, corners and spacing come from
 * the `LagomTextBadgeStyle` defaults. Because `textStyle` defaults to `style.textStyle`, the label
 * is drawn in `text10SemiBold`.
 */
@Preview(
    name = "LagomTextBadge",
    locale = "en",
    showBackground = true
)
@Composable
private fun LagomTextBadgeLightCustomPreview() {
    AppTheme(
        useDarkMode = false,
        previewContent = {
            LagomTextBadge(
                text = "Example Label",
                leadingIcon = painterResource(R.drawable.ic_info),
                size = LagomTextBadgeSize.S,
                style = LagomTextBadgeStyle(
                    iconSize = 12.dp,
                    textStyle = text10SemiBold
                ),
                iconTint = appColors.graphicDefaultTertiary
            )
        }
    )
}

/**
 * Dark-theme counterpart of the custom-style preview, with the same overridden style and tertiary
 * icon tint.
 */
@Preview(
    name = "LagomTextBadge",
    locale = "en",
    showBackground = true
)
@Composable
private fun LagomTextBadgeDarkCustomPreview() {
    AppTheme(
        useDarkMode = true,
        previewContent = {
            LagomTextBadge(
                text = "Example Label",
                leadingIcon = painterResource(R.drawable.ic_info),
                size = LagomTextBadgeSize.S,
                style = LagomTextBadgeStyle(
                    iconSize = 12.dp,
                    textStyle = text10SemiBold
                ),
                iconTint = appColors.graphicDefaultTertiary
            )
        }
    )
}
