package com.telmevik.lagomvpn.promo.component

import androidx.compose.ui.tooling.preview.Devices
import androidx.compose.ui.tooling.preview.Preview

/** Preview of a whole screen on a phone. */
@Preview(device = Devices.PHONE, showBackground = true)
annotation class PreviewMobile
