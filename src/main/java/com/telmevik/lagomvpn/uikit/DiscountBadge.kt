/*
 * Formats the discount into the badge text and hands it to LagomTextBadge, fixing the size at S
 * and taking both colours from the accent roles of appColors.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.telmevik.lagomvpn.uikit.theme.app.appColors

/**
 * Small accent badge with the discount in percent, e.g. 25 gives "-25%".
 */
@Composable
fun DiscountBadge(
    discount: Int,
    modifier: Modifier = Modifier,
) {
    LagomTextBadge(
        text = "-$discount%",
        modifier = modifier,
        size = LagomTextBadgeSize.S,
        containerColor = appColors.bgAccent,
        contentColor = appColors.textOnAccent,
    )
}
