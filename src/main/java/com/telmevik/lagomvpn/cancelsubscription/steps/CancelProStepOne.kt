/*
 * Renders the first step of cancelling a Pro subscription as Compose UI: a padded column holding a
 * question badge, a title and a subtitle that includes the renewal date, followed by a tariff
 * comparison box. The only input is the renewal date string, which goes into the subtitle's format
 * arguments. A preview wraps the content in AppTheme and uses the default date.
 */
package com.telmevik.lagomvpn.cancelsubscription.steps

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import com.telmevik.lagomvpn.billing.components.TariffComparisonBox
import com.telmevik.lagomvpn.uikit.LagomTextBadge
import com.telmevik.lagomvpn.uikit.LagomTextBadgeSize
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

@Composable
fun CancelProStepOneContent(
    renewalDate: String = ""
) {
    // The padding and spacing here apply only to the badge and the two texts, since the comparison
    // box is emitted as a sibling of this column.
    Column(
        modifier = Modifier.padding(AppSpacing.spacing06),
        verticalArrangement = Arrangement.spacedBy(
            space = AppSpacing.spacing03
        ),
        horizontalAlignment = Alignment.Start
    ) {
        LagomTextBadge(
            text = stringResource(R.string.cancelsub_step2_tag),
            leadingIcon = painterResource(R.drawable.ic_question_16),
            size = LagomTextBadgeSize.S,
            containerColor = appColors.bgOpaque,
            iconTint = appColors.textSecondary,
            contentColor = appColors.textSecondary,
        )
        Text(
            text = stringResource(R.string.cancelsub_step2_title),
            style = text24Medium,
            color = appColors.textPrimary
        )
        // The renewal date is passed as the format argument of the subtitle string resource.
        Text(
            text = stringResource(R.string.cancelsub_step2_subtitle, renewalDate),
            style = text15Regular,
            color = appColors.textPrimary
        )
    }

    // This sits outside the Column, so it gets none of its padding. How it is placed relative to
    // the column depends on the caller's layout.
    TariffComparisonBox()

}

@Preview
@Composable
fun CancelProStepOneContentPreview() {
    AppTheme {
        CancelProStepOneContent()
    }
}
