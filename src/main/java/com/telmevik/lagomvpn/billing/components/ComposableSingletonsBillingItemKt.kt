@file:Suppress("ktlint:standard:function-naming", "ktlint:standard:filename")

package com.telmevik.lagomvpn.billing.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.telmevik.resources.R

/**
 * Stacks a plain item and a selected item so both styles can be compared side by side.
 */
internal val billingItemPreview: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        BillingItem(
            periodTitle = R.string.month_1_title,
            primaryPriceText = "199 ₽",
            secondaryPriceText = "199 ₽ в месяц",
            isSelected = false,
            onClick = {}
        )
        // 447 ₽ over three months is 149 ₽ per month, which is the figure passed as secondaryPriceText.
        BillingItem(
            periodTitle = R.string.month_3_title,
            primaryPriceText = "447 ₽",
            secondaryPriceText = "149 ₽ в месяц",
            isSelected = true,
            onClick = {}
        )
    }
}
