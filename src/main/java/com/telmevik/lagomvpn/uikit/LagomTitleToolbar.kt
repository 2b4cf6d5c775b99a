/*
 * Builds the app's centered top bar from Jetpack Compose Material 3 parts. LagomTitleToolbar
 * places a back button on the left, an optional title in the middle and an actions slot on the
 * right, and it sits under the status bar insets. Each button is a LagomToolbarIconButton: a 40dp
 * circle with debounced clicks. When no right-hand click handler is given, the default actions
 * slot uses an empty box of the same padding and size as a button.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.material3.TopAppBarScrollBehavior
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.modifiers.debouncedClickable
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.resources.R

/**
 * The default actions lambda reads onRightActionClick, rightActionIconRes and
 * rightActionContentDescription, so those three only matter when the caller keeps that default.
 */
@Composable
fun LagomTitleToolbar(
    modifier: Modifier = Modifier,
    title: String? = null,
    scrollBehavior: TopAppBarScrollBehavior? = null,
    onBackClick: (() -> Unit)? = null,
    onRightActionClick: (() -> Unit)? = null,
    rightActionIconRes: Int = R.drawable.ic_overflow,
    rightActionContentDescription: String? = null,
    actions: @Composable RowScope.() -> Unit = {
        if (onRightActionClick != null) {
            LagomToolbarIconButton(
                icon = ImageVector.vectorResource(rightActionIconRes),
                onClick = onRightActionClick,
                contentDescription = rightActionContentDescription,
            )
        } else {
            // This box matches the button's default padding and 40dp size, so the right slot keeps
            // the same width as when an icon button is shown.
            LagomToolbarActionPlaceholder()
        }
    },
) {
    // The container is transparent both scrolled and unscrolled, so scrollBehavior never changes
    // the background and the bar always shows whatever lies behind it.
    val colors = TopAppBarDefaults.centerAlignedTopAppBarColors(
        containerColor = Color.Transparent,
        scrolledContainerColor = Color.Transparent,
        navigationIconContentColor = Color.White,
        titleContentColor = Color.White,
        actionIconContentColor = Color.White,
    )

    // The back button is always shown. When onBackClick is null, tapping it does nothing.
    CenterAlignedTopAppBar(
        title = {
            title?.takeIf { it.isNotBlank() }?.let {
                // A null or blank title emits no Text at all. The explicit textPrimary color here
                // takes the place of the white titleContentColor.
                Text(
                    text = it,
                    color = appColors.textPrimary,
                    textAlign = TextAlign.Center,
                    style = text16Medium
                )
            }
        },
        modifier = modifier,
        navigationIcon = {
            LagomToolbarIconButton(
                icon = ImageVector.vectorResource(R.drawable.ic_arrow_back),
                onClick = { onBackClick?.invoke() },
                contentDescription = stringResource(R.string.back),
            )
        },
        actions = actions,
        windowInsets = WindowInsets.statusBars,
        colors = colors,
        scrollBehavior = scrollBehavior,
    )
}

/**
 * Padding is applied before size, so it sits outside the 40dp circle. The circle, its background
 * and the click area stay 40dp, while the total width is 40dp plus both paddings.
 */
@Composable
fun LagomToolbarIconButton(
    icon: ImageVector,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    contentDescription: String? = null,
    tint: Color = appColors.graphicSecondary,
    startPadding: Dp = AppSpacing.spacing05,
    endPadding: Dp = AppSpacing.spacing05,
) {
    Box(
        modifier = modifier
            .padding(start = startPadding, end = endPadding)
            .size(40.dp)
            .background(appColors.bgOpaque, CircleShape)
            .debouncedClickable(enabled = true) { onClick() },
        contentAlignment = Alignment.Center,
    ) {
        // Because tint is passed explicitly, the bar's white actionIconContentColor and
        // navigationIconContentColor do not color this icon.
        Icon(
            imageVector = icon,
            contentDescription = contentDescription,
            tint = tint,
        )
    }
}

@Composable
private fun RowScope.LagomToolbarActionPlaceholder() {
    Box(
        modifier = Modifier
            .padding(start = AppSpacing.spacing05, end = AppSpacing.spacing05)
            .size(40.dp),
    )
}

@Preview(showBackground = true)
@Composable
fun LagomTitleToolbarPreview() {
    AppTheme {
        // Called with only a title, the preview shows the back button, the centered text and the
        // empty placeholder on the right.
        LagomTitleToolbar(title = "Title")
    }
}
