package com.telmevik.lagomvpn.support

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors

import com.telmevik.resources.R

/**
 * Lambdas are created once here, so every recomposition reuses the same instances.
 */
internal object ComposableSingletons {

    /**
     * The icons are decorative, so a null contentDescription keeps screen readers from announcing
     * them.
     */
    val mailIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_mail),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicPrimary,
        )
    }

    val supportIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_support),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicPrimary,
        )
    }
    val telegramIconLambda: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.ic_telegram),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicPrimary,
        )
    }

    /**
     * The modifier order matters: the padding comes before height and background, so only the
     * inner 1dp line gets the divider color. That line is inset at the start, with spacing04 above
     * and below it.
     */
    val dividerLambda: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.spacing04)
                .padding(start = AppSpacing.spacing09)
                .height(1.dp)
                .background(appColors.bgDivider),
        )
    }
}
