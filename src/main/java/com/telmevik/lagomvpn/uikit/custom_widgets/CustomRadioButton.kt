/*
 * Draws a 24 dp circular selection indicator. The circle is filled with the checked color when
 * selected and with the theme's opaque backdrop otherwise. A 12 dp check-mark image sits centered
 * on top only in the selected state. The preview shows both states side by side inside the app
 * theme.
 */
package com.telmevik.lagomvpn.uikit.custom_widgets

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

@Composable
fun CustomRadioButton(
    selected: Boolean,
    modifier: Modifier = Modifier,
    checkedColor: Color = appColors.bgAccent,
) {
    val circleBackdropColor = appColors.bgOpaque

    Box(modifier.size(24.dp)) {
        Canvas (Modifier.matchParentSize()) {
            // The radius is half the smaller side, so the circle stays inside the box even if the
            // modifier makes it non-square. At the default 24 dp square it is 12 dp, centered at
            // (12, 12) dp.
            drawCircle(
                color = if (selected) checkedColor else circleBackdropColor,
                radius = size.minDimension / 2,
                center = Offset(size.width / 2, size.height / 2)
            )
        }

        // When unselected, only the backdrop circle is drawn.
        if (selected) {
            Image(
                painter = painterResource(id = R.drawable.ic_check_mark_8dp),
                contentDescription = "Checkmark",
                modifier = Modifier
                    .size(12.dp)
                    .align(Alignment.Center)
            )
        }
    }
}

@Preview
@Composable
fun CustomRadioButtonPreview() {
    AppTheme {
        Row(verticalAlignment = Alignment.CenterVertically) {
            CustomRadioButton(false)
            CustomRadioButton(true)
        }
    }
}
