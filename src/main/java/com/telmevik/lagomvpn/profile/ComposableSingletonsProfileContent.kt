package com.telmevik.lagomvpn.profile

import androidx.compose.runtime.Composable

/**
 * Each entry renders ProfileScreenContent with fixed sample data and no-op callbacks, so clicks do
 * nothing. The entries differ only in isUserSignedIn and isUserPro.
 */
public object `ComposableSingletons$ProfileContentKt` {
  /**
   * Signed-in, non-pro user. Empty photoUrl and proExpiresDay = 0 are also used by the other two
   * entries.
   */
  internal val `lambda$_513274254`: @Composable () -> Unit = {
      ProfileScreenContent(userName = "John Doe", email = "user@mail.example", isUserSignedIn = true,
          socialLinks = emptyList(),
          photoUrl = "",
          proExpiresDay = 0,
          isUserPro = false,
          shouldSuggestRateApp = true,
          onAuthClick = {},
          onProExpiredClick = {},
          onSendFeedback = {},
          onReportBug = {},
          onPrivacyPolicyClick = {},
          onRateLagomClick = {},
          onTermsClick = {},
          onContactSupport = {},
          onCloseUnderDevScreenClick = {},
          onFaqClick = {},
          onOpenSocialLink = {},
          onLogout = {},
          onDeleteAccountClick = {},
      )
  }

  /**
   * Signed-out case: "Guest" with isUserSignedIn = false, otherwise identical to the first entry.
   */
  internal val `lambda$644263225`: @Composable () -> Unit = {
      ProfileScreenContent(userName = "Guest", email = "user@mail.example", isUserSignedIn = false,
          socialLinks = emptyList(),
          photoUrl = "",
          proExpiresDay = 0,
          isUserPro = false,
          shouldSuggestRateApp = true,
          onAuthClick = {},
          onProExpiredClick = {},
          onSendFeedback = {},
          onReportBug = {},
          onPrivacyPolicyClick = {},
          onRateLagomClick = {},
          onTermsClick = {},
          onContactSupport = {},
          onCloseUnderDevScreenClick = {},
          onFaqClick = {},
          onOpenSocialLink = {},
          onLogout = {},
          onDeleteAccountClick = {},
      )
  }

  /**
   * Same as the first entry except isUserPro = true, so pro and non-pro layouts can be compared.
   */
  internal val `lambda$1131383417`: @Composable () -> Unit = {
      ProfileScreenContent(userName = "John Doe", email = "user@mail.example", isUserSignedIn = true,
          socialLinks = emptyList(),
          photoUrl = "",
          proExpiresDay = 0,
          isUserPro = true,
          shouldSuggestRateApp = true,
          onAuthClick = {},
          onProExpiredClick = {},
          onSendFeedback = {},
          onReportBug = {},
          onPrivacyPolicyClick = {},
          onRateLagomClick = {},
          onTermsClick = {},
          onContactSupport = {},
          onCloseUnderDevScreenClick = {},
          onFaqClick = {},
          onOpenSocialLink = {},
          onLogout = {},
          onDeleteAccountClick = {},
      )
  }
}
