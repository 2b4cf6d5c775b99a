/*
 * Draws the app's main action button: a Material3 button with a 24dp icon and a one-line label,
 * colours and text style taken from the app theme. When showNotificationDot is true, a small
 * circle is drawn over the icon's top-right corner. When disabled, the container keeps its colour
 * and only the content fades. A preview renders it on a tablet with the dot on.
 */
package com.telmevik.lagomvpn.ui.component

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.R
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14MediumButton

@Composable
fun MainButton(
    modifier: Modifier = Modifier,
    text: String,
    icon: Painter,
    showNotificationDot: Boolean = false,
    enabled: Boolean = true,
    onClick: () -> Unit
) {
    val shape = RoundedCornerShape(AppRadius.radius06)
    val padding = PaddingValues(AppSpacing.spacing06)
    // The disabled container uses the same surface01 as the enabled one, so a disabled button is
    // told apart only by the content dropping to 50% alpha.
    val buttonColors = ButtonDefaults.buttonColors(
        containerColor = appColors.surface01,
        contentColor = appColors.textPrimary,
        disabledContainerColor = appColors.surface01,
        disabledContentColor = appColors.textPrimary.copy(alpha = 0.5f)
    )

    Button(
        onClick = onClick,
        modifier = modifier,
        enabled = enabled,
        shape = shape,
        contentPadding = padding,
        colors = buttonColors
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03)
        ) {
            // The box is fixed at the icon's 24dp with TopEnd alignment, so the dot anchors to the
            // icon's top-right corner and adding it never changes the row's layout.
            Box(
                modifier = Modifier.size(24.dp),
                contentAlignment = Alignment.TopEnd
            ) {
                // A null contentDescription marks the icon as decorative, leaving the label text
                // to describe the button.
                Icon(
                    painter = icon,
                    contentDescription = null,
                    modifier = Modifier.size(24.dp)
                )

                if (showNotificationDot) {
                    // The 8dp dot is shifted 2dp right and 2dp up, so it overhangs the 24dp box's
                    // corner instead of sitting fully inside the icon.
                    Box(
                        modifier = Modifier
                            .size(8.dp)
                            .offset(x = 2.dp, y = (-2).dp)
                            .background(
                                color = appColors.textNegative,
                                shape = CircleShape
                            )
                    )
                }
            }

            // With maxLines = 1, a long label is cut to one line rather than making the button
            // taller.
            Text(
                text = text,
                maxLines = 1,
                style = text14MediumButton
            )
        }
    }
}

@Preview(
    showBackground = true,
    showSystemUi = true,
    device = Devices.TABLET
)
@Composable
private fun MainButtonPreview() {
    // AppTheme wraps the preview so the themed colours and text style used by MainButton come from
    // the app theme.
    AppTheme {
        MainButton(
            text = "Button",
            icon = painterResource(R.drawable.ic_icon_plus),
            showNotificationDot = true,
            onClick = {}
        )
    }
}
