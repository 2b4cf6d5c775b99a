/*
 * Holds two fixed composable lambdas that draw the same centered block: a pro tag, a title, then a
 * centered description. Both take padding, colors and text styles from the app theme and use the
 * same title resource. They differ only in which description resource is formatted and with what
 * argument.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.resources.R

/**
 * Both lambdas are stored vals, so each is built once when the object is first used and the same
 * instance is returned on every read.
 */
internal object ComposableSingletonsKeepProBottomSheetKt {

    /**
     * Default variant; it takes no parameters, so its output depends only on resources and the
     * current theme.
     */
    val `keepProDefaultLambda`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(all = AppSpacing.spacing06),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ProTag()
            // The title sits spacing06 below the tag, a larger gap than the spacing05 between
            // title and description.
            Text(
                modifier = Modifier.padding(top = AppSpacing.spacing06),
                text = stringResource(R.string.keep_pro_bottom_sheet_default_title),
                color = getAppColors().textPrimary,
                style = text18Medium
            )
            // Only the description is centered, so wrapped lines stay aligned with the centered
            // column.
            Text(
                modifier = Modifier.padding(top = AppSpacing.spacing05),
                text = stringResource(R.string.keep_pro_bottom_sheet_default_description, ""),
                color = getAppColors().textSecondary,
                textAlign = TextAlign.Center,
                style = text15Regular
            )
        }
    }

    /**
     * Reactivated variant; it has the same layout as the default one but uses the reactivated
     * description resource.
     */
    val `keepProReactivatedLambda`: @Composable () -> Unit = {
        Column(
            modifier = Modifier.padding(all = AppSpacing.spacing06),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            ProTag()
            Text(
                modifier = Modifier.padding(top = AppSpacing.spacing06),
                text = stringResource(R.string.keep_pro_bottom_sheet_default_title),
                color = getAppColors().textPrimary,
                style = text18Medium
            )
            // The format argument is a fixed literal rather than a parameter, so this text is the
            // same on every call.
            Text(
                modifier = Modifier.padding(top = AppSpacing.spacing05),
                text = stringResource(R.string.keep_pro_bottom_sheet_reactivated_description, "19.02.2027"),
                color = getAppColors().textSecondary,
                textAlign = TextAlign.Center,
                style = text15Regular
            )
        }
    }
}
