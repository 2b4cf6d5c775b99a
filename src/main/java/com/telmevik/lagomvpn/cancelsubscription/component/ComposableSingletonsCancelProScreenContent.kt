/*
 * Provides one shared close-icon lambda for the cancel-Pro screen content.
 */
package com.telmevik.lagomvpn.cancelsubscription.component

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

internal class ComposableSingletonsCancelProScreenContent {
    companion object {
        val closeIcon: @Composable() () -> Unit = @Composable {
            // The modifier fixes the icon at 24 dp. Unlike the dialog's close icon, its
            // description is a hard-coded string rather than a string resource, and it uses the
            // graphic secondary tint instead of the text one.
            Icon(
                painter = painterResource(R.drawable.ic_close_12_dp),
                contentDescription = "close button",
                modifier = Modifier.size(24.dp),
                tint = appColors.graphicSecondary
            )
        }
    }
}
