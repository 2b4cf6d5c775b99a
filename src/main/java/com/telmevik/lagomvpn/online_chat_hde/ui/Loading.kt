/*
 * Provides the chat's loading indicators: a full-size loader built by LagomLoader from the
 * ChatUIConfig colours and logo size, callable with an explicit config or from a ChatUIScope, and
 * an inline spinner that hosts an animated vector drawable in an ImageView.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui

import android.widget.ImageView
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.telmevik.lagomvpn.online_chat_hde.ChatUIScope
import com.telmevik.lagomvpn.online_chat_hde.R
import com.telmevik.lagomvpn.uikit.LagomLoader

@Composable
fun GlobalLoadingDefault(ui: ChatUIConfig) {
    LagomLoader(
        Modifier.fillMaxSize(),
        ui.colors.loadingBackground,
        ui.colors.userMessageBackground,
        ui.dimensions.loadingLogoSize
    )
}

@Composable
fun ChatUIScope.GlobalLoadingDefault() {
    GlobalLoadingDefault(ui)
}

@Composable
fun MessageLoading(color: Color, size: Dp) {
    val ctx = LocalContext.current
    // remember has no keys, so the drawable is created and tinted once; later color changes do not
    // retint it, and a null from create leaves the view empty.
    val avd = remember {
        AnimatedVectorDrawableCompat.create(
            ctx, R.drawable.loading
        )?.apply {
            // Color tinting: native Color to Android color int
            this.setTint(color.toArgb())
        }
    }

    AndroidView(
        factory = {
            ImageView(it).apply {
                // The factory runs once per view, so the same remembered drawable instance is
                // shown and later started.
                setImageDrawable(avd)
                scaleType = ImageView.ScaleType.FIT_CENTER
            }
        },
        modifier = Modifier.size(size)
    )

    // Start the animation
    LaunchedEffect(avd) {
        // Keyed on avd, so the effect restarts only when the drawable instance changes.
        avd?.start()
    }
}
