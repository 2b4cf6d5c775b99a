/*
 * Holds a preview lambda that shows a trial-expired server list item with standard spacing.
 */
package com.telmevik.lagomvpn.ui.component

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing

internal object ComposableSingletonsTrialExpiredServerListItem {
  /**
   * The empty lambda, passed positionally after the named modifier, makes the item do nothing when
   * used.
   */
  val trialExpiredItemPreview: @Composable() () -> Unit = {
    TrialExpiredServerListItem(modifier = Modifier.padding(AppSpacing.spacing06), { })
  }
}
