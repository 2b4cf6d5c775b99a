/*
 * Sign-in buttons built with Jetpack Compose. LoginButton draws a full-width button with an icon,
 * a centered one-line label and an empty box after the label. The four provider functions each
 * pass in a fixed text, icon and accessibility label and forward the remaining arguments
 * unchanged. The previews render these buttons inside AppTheme.
 */
package com.telmevik.lagomvpn.onboarding.ui.component

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14MediumButton
import com.telmevik.resources.R

/**
 * The caller's modifier is applied first, and fillMaxWidth and a 48dp height are added after it.
 * contentDescription is read by accessibility services for the icon only, because the label is
 * drawn as separate text.
 */
@Composable
fun LoginButton(
  onClick: () -> Unit,
  enabled: Boolean,
  @StringRes textResId: Int,
  @DrawableRes iconResId: Int,
  modifier: Modifier = Modifier,
  backgroundColor: Color = appColors.bgOpaque,
  contentDescription: String = "Login"
) {
  // The disabled colors are the same as the enabled ones. So enabled = false stops clicks but does
  // not change how the button looks.
  Button(
    onClick = onClick,
    modifier = modifier
      .fillMaxWidth()
      .height(48.dp),
    enabled = enabled,
    shape = RoundedCornerShape(AppRadius.radius06),
    colors = ButtonDefaults.buttonColors(
      containerColor = backgroundColor,
      contentColor = appColors.textPrimary,
      disabledContainerColor = backgroundColor,
      disabledContentColor = appColors.textPrimary
    ),
    contentPadding = PaddingValues(horizontal = AppSpacing.spacing06),
  ) {
    // Color.Unspecified leaves the drawable's own colors in place, so the icon is not tinted with
    // textPrimary.
    Icon(
      painter = painterResource(iconResId),
      contentDescription = contentDescription,
      modifier = Modifier.size(24.dp),
      tint = Color.Unspecified
    )

    // weight(1f) gives the label all the width left after the icon and the spacer. With softWrap
    // off and maxLines = 1, a label that is too long stays on one line and ends in an ellipsis.
    Text(
      text = stringResource(textResId),
      modifier = Modifier.weight(1f),
      color = appColors.textPrimary,
      textAlign = TextAlign.Center,
      overflow = TextOverflow.Ellipsis,
      softWrap = false,
      maxLines = 1,
      style = text14MediumButton
    )

    // Same width as the icon so the text stays centered
    Spacer(Modifier.size(24.dp))
  }
}

/**
 * Telegram variant; only onClick, enabled, modifier and backgroundColor can be set by the caller.
 */
@Composable
fun TelegramButton(
  onClick: () -> Unit,
  enabled: Boolean,
  modifier: Modifier = Modifier,
  backgroundColor: Color = appColors.bgOpaque
) {
  LoginButton(
    onClick = onClick,
    enabled = enabled,
    textResId = R.string.button_auth_telegram,
    iconResId = R.drawable.telegram_icon,
    modifier = modifier,
    backgroundColor = backgroundColor,
    contentDescription = "Telegram"
  )
}

/**
 * Google variant; it differs from the others only in its string, icon and description.
 */
@Composable
fun GoogleButton(
  onClick: () -> Unit,
  enabled: Boolean,
  modifier: Modifier = Modifier,
  backgroundColor: Color = appColors.bgOpaque
) {
  LoginButton(
    onClick = onClick,
    enabled = enabled,
    textResId = R.string.button_auth_google,
    iconResId = R.drawable.google_icon,
    modifier = modifier,
    backgroundColor = backgroundColor,
    contentDescription = "Google"
  )
}

/**
 * Yandex variant, with the same forwarding as the other wrappers.
 */
@Composable
fun YandexButton(
  onClick: () -> Unit,
  enabled: Boolean,
  modifier: Modifier = Modifier,
  backgroundColor: Color = appColors.bgOpaque
) {
  LoginButton(
    onClick = onClick,
    enabled = enabled,
    textResId = R.string.button_auth_yandex,
    iconResId = R.drawable.yandex_icon,
    modifier = modifier,
    backgroundColor = backgroundColor,
    contentDescription = "Yandex"
  )
}

/**
 * Email variant; it uses the ic_mail drawable and the button_auth_mail string.
 */
@Composable
fun EmailButton(
  onClick: () -> Unit,
  enabled: Boolean,
  modifier: Modifier = Modifier,
  backgroundColor: Color = appColors.bgOpaque
) {
  LoginButton(
    onClick = onClick,
    enabled = enabled,
    textResId = R.string.button_auth_mail,
    iconResId = R.drawable.ic_mail,
    modifier = modifier,
    backgroundColor = backgroundColor,
    contentDescription = "Email"
  )
}

/**
 * Uses the default contentDescription "Login" and the default bgOpaque background.
 */
@Preview
@Composable
private fun LoginButtonPreview() {
  AppTheme {
    LoginButton(
      onClick = {},
      enabled = true,
      textResId = R.string.button_auth_telegram,
      iconResId = R.drawable.telegram_icon,
    )
  }
}

/**
 * Renders a LoginButton with Google resources and enabled = false, which shows the disabled state.
 */
@Preview
@Composable
private fun GoogleButtonPreview() {
  AppTheme {
    LoginButton(
      onClick = {},
      enabled = false,
      textResId = R.string.button_auth_google,
      iconResId = R.drawable.google_icon,
    )
  }
}

/**
 * Calls the Telegram wrapper so its defaults can be checked in the preview.
 */
@Preview
@Composable
private fun TelegramButtonPreview() {
  AppTheme {
    TelegramButton(onClick = {}, enabled = true)
  }
}
