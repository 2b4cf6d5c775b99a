/*
 * Describes one onboarding page as string and drawable resource IDs plus display options, and
 * draws that page's illustration through its own composable.
 */
package com.telmevik.lagomvpn.onboarding.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource

/**
 * animateIllustration is only stored here; nothing in this class reads it.
 */
data class OnboardingStep(
    val title: Int,
    val description: Int,
    val imageRes: Int,
    val imageDescription: String? = null,
    val animateIllustration: Boolean = false,
    val imageScale: ContentScale = ContentScale.FillHeight,
) {
    @Composable
    fun Icon() {
        Image(
            painterResource(imageRes),
            contentDescription = imageDescription,
            modifier = Modifier.fillMaxWidth(),
            contentScale = imageScale,
        )
    }
}
