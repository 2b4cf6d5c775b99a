/*
 * Holds reusable composable lambdas: two previews of step three content with the same sample
 * renewal date, one using the default discount and one passing 50 percent, plus a calendar icon.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.resources.R

internal object ComposableSingletonsCancelProStepThree {
    internal val defaultDiscountPreview: @Composable () -> Unit = {
        CancelProStepThreeContent(
            renewalDate = "19.02.26",
        )
    }

    internal val halfPriceDiscountPreview: @Composable () -> Unit = {
        CancelProStepThreeContent(
            discountPercent = 50,
            renewalDate = "19.02.26",
        )
    }

    /**
     * A null content description keeps accessibility services from announcing the icon, and the
     * tint uses the app's secondary text colour.
     */
    internal val calendarIcon: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_calendar_24),
            contentDescription = null,
            tint = getAppColors().textSecondary,
        )
    }
}
