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
 * Stacks a plain item and an isBest item so both styles can be compared side by side.
 */
internal val billingItemPreview: @Composable () -> Unit = {
    Column(
        modifier = Modifier.padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        BillingItem(
            titleRes = R.string.month_1_title,
            price = "199 ₽",
            defaultPrice = "199 ₽ в месяц",
            isBest = false,
            onClick = {}
        )
        // 447 ₽ over three months is 149 ₽ per month, which is the figure passed as defaultPrice.
        BillingItem(
            titleRes = R.string.month_3_title,
            price = "447 ₽",
            defaultPrice = "149 ₽ в месяц",
            isBest = true,
            onClick = {}
        )
    }
}
