package com.telmevik.lagomvpn.billing

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign

import com.telmevik.lagomvpn.billing.experiments.BillingCommentsColumn
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.resources.R

/**
 * Описание на экране биллинга при истёкшем пробном периоде: по левому краю,
 * отступ [AppSpacing.spacing06] до следующего элемента.
 */
internal val trialPeriodExpiredDescription: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = stringResource(R.string.trial_period_expired_billing_desc),
        modifier = Modifier
            .fillMaxWidth()
            .padding(bottom = AppSpacing.spacing06),
        color = getAppColors().textSecondary,
        textAlign = TextAlign.Start,
        style = text14Regular,
    )
}

/**
 * Блок социального доказательства на экране биллинга.
 */
internal val socialProofRow: @Composable LazyItemScope.() -> Unit = {
    SocialProofRow(
        modifier = Modifier.padding(vertical = AppSpacing.spacing06),
    )
}

/**
 * Колонка отзывов пользователей на экране биллинга.
 */
internal val billingCommentsColumn: @Composable LazyItemScope.() -> Unit = {
    BillingCommentsColumn(
        modifier = Modifier.padding(bottom = AppSpacing.spacing06),
    )
}
