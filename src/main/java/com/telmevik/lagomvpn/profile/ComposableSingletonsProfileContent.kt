package com.telmevik.lagomvpn.profile

import androidx.compose.runtime.Composable

/**
 * Each entry renders ProfileScreenContent with fixed sample data and no-op callbacks, so clicks do
 * nothing. The entries differ only in isAuthorized and isPro.
 */
public object ComposableSingletonsProfileContent {
  /**
   * Signed-in, non-pro user. Empty renewalDate and trafficUsage = 0 are also used by the other two
   * entries.
   */
  internal val authorizedPreview: @Composable () -> Unit = {
      ProfileScreenContent(displayName = "John Doe", displayMail = "user@mail.example", isAuthorized = true,
          socialLinks = emptyList(),
          renewalDate = "",
          trafficUsage = 0,
          isPro = false,
          isRuRegion = false,
          onLoginClick = {},
          onGetProClick = {},
          onBackClick = {},
          onSettingsClick = {},
          onShareReferralClick = {},
          onCopyReferralClick = {},
          onTelegramClick = {},
          onSupportClick = {},
          onTelegramBotClick = {},
          onFaqProClick = {},
          onSocialLinkClick = {},
          onLinkMail = {},
          onLinkTelegram = {},
      )
  }

  /**
   * Signed-out case: "Guest" with isAuthorized = false, otherwise identical to the first entry.
   */
  internal val guestPreview: @Composable () -> Unit = {
      ProfileScreenContent(displayName = "Guest", displayMail = "user@mail.example", isAuthorized = false,
          socialLinks = emptyList(),
          renewalDate = "",
          trafficUsage = 0,
          isPro = false,
          isRuRegion = false,
          onLoginClick = {},
          onGetProClick = {},
          onBackClick = {},
          onSettingsClick = {},
          onShareReferralClick = {},
          onCopyReferralClick = {},
          onTelegramClick = {},
          onSupportClick = {},
          onTelegramBotClick = {},
          onFaqProClick = {},
          onSocialLinkClick = {},
          onLinkMail = {},
          onLinkTelegram = {},
      )
  }

  /**
   * Same as the first entry except isPro = true, so pro and non-pro layouts can be compared.
   */
  internal val proUserPreview: @Composable () -> Unit = {
      ProfileScreenContent(displayName = "John Doe", displayMail = "user@mail.example", isAuthorized = true,
          socialLinks = emptyList(),
          renewalDate = "",
          trafficUsage = 0,
          isPro = true,
          isRuRegion = false,
          onLoginClick = {},
          onGetProClick = {},
          onBackClick = {},
          onSettingsClick = {},
          onShareReferralClick = {},
          onCopyReferralClick = {},
          onTelegramClick = {},
          onSupportClick = {},
          onTelegramBotClick = {},
          onFaqProClick = {},
          onSocialLinkClick = {},
          onLinkMail = {},
          onLinkTelegram = {},
      )
  }
}
