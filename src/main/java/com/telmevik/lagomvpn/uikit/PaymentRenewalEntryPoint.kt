/*
 * Draws a full-width, rounded, tappable banner that prompts a payment action: a circular badge
 * with the letter i, the message, and a trailing arrow. The message is the caller's text, which
 * defaults to the text of the chosen PaymentRenewalEntryPointVariant, so the enum supplies the
 * copy and this composable only lays it out. Two private orange colors, one translucent and one
 * opaque, fill the banner and the badge.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmevik.lagomvpn.uikit.modifiers.debouncedClickable
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular

/**
 * Tappable payment recovery message with an info badge, the message text and a trailing arrow.
 * Clicks go through a debounced clickable.
 */
@Composable
fun LagomPaymentRenewalEntryPoint(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    variant: PaymentRenewalEntryPointVariant = PaymentRenewalEntryPointVariant.PaymentRenewal,
    text: String = variant.text,
) {
    // Modifier order matters here: clip comes before background so the fill gets rounded corners,
    // and debouncedClickable comes before padding so the padded area is tappable too.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(PaymentRenewalEntryBackground)
            .debouncedClickable(onClick = onClick)
            .padding(AppSpacing.spacing05),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Fixed 24 dp circle, the same size as the trailing arrow icon, so both ends of the row
        // match.
        Box(
            modifier = Modifier
                .size(24.dp)
                .clip(CircleShape)
                .background(PaymentRenewalInformerBackground),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "i",
                color = appColors.textPrimary,
                style = text14Regular.copy(lineHeight = 18.sp),
            )
        }
        // weight(1f) gives the message all the width left after the badge and the arrow, so long
        // copy wraps to at most two lines and then ends in an ellipsis instead of pushing the
        // arrow off the row.
        Text(
            text = text,
            modifier = Modifier.weight(1f),
            color = appColors.textPrimary,
            style = text14Regular.copy(lineHeight = 18.sp),
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Icon(
            painter = painterResource(com.telmevik.resources.R.drawable.ic_little_arrow_right),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = appColors.graphicSecondary,
        )
    }
}

/**
 * ARGB value with the same orange as the badge color but alpha 0x1F, about 12 percent opacity,
 * which gives a faint tint.
 */
private val PaymentRenewalEntryBackground = Color(0x1FEB9311)
private val PaymentRenewalInformerBackground = Color(0xFFEB9311)

@Preview
@Composable
private fun LagomPaymentRenewalEntryPointPreview() {
    AppTheme {
        // Only onClick is passed, so the preview shows the PaymentRenewal variant with its default
        // text.
        LagomPaymentRenewalEntryPoint(onClick = {})
    }
}
