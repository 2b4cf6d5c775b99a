package com.telmevik.lagomvpn.ui.component

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import java.time.Duration
import java.time.Instant

/**
 * Each lambda renders MainTrafficBadge with fixed sample values and no-op click handlers.
 */
internal object ComposableSingletonsMainTrafficBadge {
  val lambda1228469987: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        progressPercent = 12.6,
        bytesRemaining = 40,
        isExitingMainScreen = true,
        onClick =  { },
        onDataTrafficClickListener = { },
    )
  }

  /**
   * paidAt is rebuilt from Instant.now() on every composition as an ISO-8601 string, so it always
   * lies 7 days ahead.
   */
  val lambda2141851051: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        progressPercent = 12.6,
        bytesRemaining = 40,
        paidAt = Instant.now().plus(Duration.ofDays(7)).toString(),
        showEnterpriseBadge = true,
        onClick =  { },
        onDataTrafficClickListener = { },
    )
  }

  val lambda1260950704: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        progressPercent = 12.6,
        bytesRemaining = 40,
        paidAt = Instant.now().plus(Duration.ofDays(9).plusHours(3)).toString(),
        showServerLimitedBadge = true,
        onClick =  { },
        onDataTrafficClickListener = { },
    )
  }

  /**
   * Empty state: zero progress and zero bytes, with paidAt 5 h 30 min ahead.
   */
  val lambda45403272: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        progressPercent = 0.0,
        bytesRemaining = 0,
        paidAt = Instant.now().plus(Duration.ofHours(5).plusMinutes(30)).toString(),
        showTrialBadge = true,
        onClick =  { },
        onDataTrafficClickListener = { },
    )
  }

  /**
   * paidAt and the badge flags fall back to their parameter defaults.
   */
  val lambda733569090: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        progressPercent = 12.6,
        bytesRemaining = 40,
        onClick =  { },
        onDataTrafficClickListener = { },
    )
  }
}
