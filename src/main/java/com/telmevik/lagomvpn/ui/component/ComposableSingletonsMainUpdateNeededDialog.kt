/*
 * Holds one composable lambda that draws the mandatory-update label as white 14 medium text with 8
 * dp vertical padding, kept as a single shared instance so callers reuse it.
 */
package com.telmevik.lagomvpn.ui.component

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.tv.material3.Text
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.resources.R

internal object ComposableSingletonsMainUpdateNeededDialog {
  /**
   * The RowScope receiver lets this lambda be passed wherever a Row-scoped content slot, such as a
   * button body, is expected.
   */
  val updateButtonText: @Composable() (RowScope.() -> Unit) = @Composable {
    Text(stringResource(R.string.button_mandatory_update), color = Color.White,
        style = text14Medium, modifier =
        Modifier.padding(vertical = 8.dp))
  }
}
