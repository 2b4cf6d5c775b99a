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
  val noExpiryPreview: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        remainTrafficGB = 12.6,
        allTrafficGB = 40,
        expiresOn = null,
        onTrafficClick =  { },
        onBillingClick = { },
    )
  }

  /**
   * expiresOn is rebuilt from Instant.now() on every composition as an ISO-8601 string, so it always
   * lies 7 days ahead.
   */
  val expiredWarningPreview: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        remainTrafficGB = 12.6,
        allTrafficGB = 40,
        expiresOn = Instant.now().plus(Duration.ofDays(7)).toString(),
        showExpiredWarning = true,
        onTrafficClick =  { },
        onBillingClick = { },
    )
  }

  val paymentRenewalPreview: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        remainTrafficGB = 12.6,
        allTrafficGB = 40,
        expiresOn = Instant.now().plus(Duration.ofDays(9).plusHours(3)).toString(),
        showPaymentRenewalEntry = true,
        onTrafficClick =  { },
        onBillingClick = { },
    )
  }

  /**
   * Empty state: zero traffic left of zero, with expiresOn 5 h 30 min ahead.
   */
  val freeEmptyPreview: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        remainTrafficGB = 0.0,
        allTrafficGB = 0,
        expiresOn = Instant.now().plus(Duration.ofHours(5).plusMinutes(30)).toString(),
        showFreeBadge = true,
        onTrafficClick =  { },
        onBillingClick = { },
    )
  }

  /**
   * expiresOn and the badge flags fall back to their parameter defaults.
   */
  val defaultsPreview: @Composable() () -> Unit = {
    MainTrafficBadge(true, Modifier.fillMaxWidth(),
        remainTrafficGB = 12.6,
        allTrafficGB = 40,
        onTrafficClick =  { },
        onBillingClick = { },
    )
  }
}
