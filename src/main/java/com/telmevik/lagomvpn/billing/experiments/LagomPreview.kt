package com.telmevik.lagomvpn.billing.experiments

import androidx.compose.ui.tooling.preview.Preview

/**
 * The preview of the offer screens: a phone-sized frame on the screen background.
 */
@Preview(showBackground = true, backgroundColor = 0xFF000000, widthDp = 360, heightDp = 800)
annotation class LagomPreview
