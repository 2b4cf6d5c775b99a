package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.painterResource
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.resources.R

internal object ComposableSingletonsCancelProStepThree {
    /**
     * Leaves percentage at its default; compare the 50 variant below.
     */
    internal val lambda1001955480: @Composable () -> Unit = {
        CancelProStepThreeContent(
            renewalDate = "19.02.26",
        )
    }

    /**
     * Same date as above, differing only in percentage = 50.
     */
    internal val lambda1192598047: @Composable () -> Unit = {
        CancelProStepThreeContent(
            discountPercent = 50,
            renewalDate = "19.02.26",
        )
    }

    /**
     * A null contentDescription means accessibility services treat this icon as decorative.
     */
    internal val lambda1911093889: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_calendar_24),
            contentDescription = null,
            tint = getAppColors().textSecondary,
        )
    }
}
