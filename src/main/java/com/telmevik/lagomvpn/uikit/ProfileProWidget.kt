/*
 * Draws a small "PRO" badge: the text sits centred in a rounded box with a translucent fill in the
 * pro colour and a thin purple gradient border. A preview shows the badge inside AppTheme.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.telmevik.lagomvpn.uikit.modifiers.purpleGradientBorder
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium

@Composable
fun ProfileProWidget(modifier: Modifier = Modifier) {
  Box(
    contentAlignment = Alignment.Center,
    modifier = modifier
      .clip(RoundedCornerShape(14.dp))
      .background(
        getAppColors().proSolid.copy(
          alpha = 0.3f
        )
      )
      .purpleGradientBorder(borderWidth = 0.17.dp, shape = RoundedCornerShape(14.dp))
  ) {
    Text(
      text = "PRO",
      style = text12Medium,
      color = getAppColors().textPrimary,
      modifier = Modifier.padding(
        horizontal = 5.dp,
        vertical = 3.dp,
      ),
    )
  }
}

@Preview
@Composable
private fun ProWidgetPreview() {
  AppTheme {
    ProfileProWidget()
  }
}
