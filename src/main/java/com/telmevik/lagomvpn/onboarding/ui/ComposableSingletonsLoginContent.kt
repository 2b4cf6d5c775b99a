/*
 * Keeps two composable lambdas as object properties so each is created once: a back-arrow icon in
 * the theme's primary graphic tint, and a preview of EmailInputContent inside a padded full-size
 * box with a default EmailInputState and empty callbacks.
 */
package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource

import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

// Shared composable lambdas for the login content: the back icon and the email input preview.
internal object ComposableSingletonsLoginContentKt {
    /**
     * The literal "Back" is the contentDescription that accessibility services announce for this
     * icon.
     */
    internal val backIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_arrow_back),
            contentDescription = "Back",
            tint = appColors.graphicPrimary,
        )
    }

    /**
     * The box fills its parent, minus spacing09 on the left and right, and pins its content to the
     * top-start corner.
     */
    internal val emailInputContentPreview: @Composable () -> Unit = {
        Box(
            modifier =
                Modifier
                    .fillMaxSize()
                    .padding(horizontal = AppSpacing.spacing09),
            contentAlignment = Alignment.TopStart,
        ) {
            // Arguments are positional, so each binds by its place in EmailInputContent's
            // parameter list; reordering same-typed parameters there would swap these values
            // without a compile error.
            EmailInputContent(
                EmailInputState(),
                false,
                {},
                {},
                {},
                {},
                {},
                {},
                {},
                true,
                false,
                true,
                true,
                true,
                true,
            )
        }
    }
}
