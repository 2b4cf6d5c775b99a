/*
 * Keeps the terms-of-use screen's fixed composable lambdas in one object, each created once: a
 * scroll-to-top icon, the body text and a bottom spacer used as lazy list items, and a preview of
 * the screen. The two LazyItemScope lambdas are item contents, so they can only be passed where a
 * lazy list supplies that scope. Colours and text styles are read from the app theme at
 * composition, not fixed when the object is built.
 */
package com.telmevik.lagomvpn.onboarding.content.offer

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.resources.R

/**
 * Internal, so only this module can reach these lambdas.
 */
internal object ComposableSingletonsTermsOfUseContentKt {
  /**
   * Reuses the back arrow drawable, turned 90 degrees clockwise, rather than a separate icon.
   */
  internal val scrollToTopIcon: @Composable () -> Unit = {
        Icon(
          imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_back),
          contentDescription = stringResource(R.string.back),
          modifier = Modifier.rotate(90f)
        )
      }

  /**
   * The whole terms body comes from one string resource.
   */
  internal val termsOfUseBodyText: @Composable LazyItemScope.() -> Unit = {
        Text(
          text = stringResource(R.string.terms_of_use_body),
          color = appColors.textPrimary,
          style = text15Regular
        )
      }

  /**
   * Adds 96 dp of empty space after the last list item.
   */
  internal val bottomSpacer: @Composable LazyItemScope.() -> Unit = {
        Spacer(modifier = Modifier.height(96.dp))
      }

  /**
   * The back click does nothing here, so this content renders without a navigation controller.
   */
  internal val termsOfUseScreenPreview: @Composable () -> Unit = {
        TermsOfUseScreenContent(onBackClick = {})
      }
}
