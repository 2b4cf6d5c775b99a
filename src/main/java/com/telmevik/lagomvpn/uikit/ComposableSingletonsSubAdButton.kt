package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.telmevik.resources.R

internal object ComposableSingletonsSubAdButton {
    /**
     * The unnamed true is placed by position, so it must stay fourth, right after description.
     */
    internal val subAdButtonPreview: @Composable () -> Unit = {
        SubAdButton(
            modifier = Modifier,
            title = stringResource(
                R.string.banner_pro_title
            ),
            description = "ылазщлмвызлщмвылзщмвылзщмзщлымлщзмлзвщмы",
            true,
            onClick = {},
        )
    }
}
