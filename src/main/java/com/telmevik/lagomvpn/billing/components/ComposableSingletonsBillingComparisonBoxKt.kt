/*
 * Holds composable lambdas for the billing comparison UI: a padded "Pro" column header label in
 * the accent colour with the 12 medium text style, and a preview entry that renders the tariff
 * comparison box. Neither lambda takes parameters, so each can be passed wherever a no-argument
 * composable slot is expected.
 */
@file:Suppress("ktlint:standard:function-naming", "ktlint:standard:filename")

package com.telmevik.lagomvpn.billing.components

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.resources.R

// Header label of the "Pro" column in the tariff comparison table
internal val proColumnHeader: @Composable () -> Unit = {
    Text(
        modifier = Modifier.padding(horizontal = 9.dp, vertical = 4.dp),
        text = stringResource(R.string.column_pro),
        color = getAppColors().graphicAccent,
        style = text12Medium
    )
}

/**
 * Calls TariffComparisonBox with no arguments, so the preview shows every parameter at its default
 * value.
 */
internal val tariffComparisonBoxPreview: @Composable () -> Unit = {
    TariffComparisonBox()
}
