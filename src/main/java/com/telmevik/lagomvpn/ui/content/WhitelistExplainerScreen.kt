/*
 * Shows a full-screen dialog built from the whitelist_auto_explainer resources, with one primary
 * action that depends on whether the user has Pro. WhitelistExplainerScreen keeps a "don't show
 * next time" flag in saveable state. It renders a scrollable column with a close header, an
 * illustration, a title, a badge, paragraphs and an optional checkbox row, and lays a button
 * pinned to the bottom over that column. With Pro, the button calls onConfirm with the current
 * checkbox value; without Pro, it calls onConnectPro. ExplainerCheckbox only draws the checked
 * value it is given, and two previews render the free and Pro variants.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties

import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Regular
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

/**
 * isPro chooses the button's label, color and handler, and showCheckbox decides whether the
 * opt-out row appears. onAppear and onCheckboxTap default to empty lambdas, so callers may skip
 * them.
 */
@Composable
fun WhitelistExplainerScreen(
    isPro: Boolean,
    showCheckbox: Boolean,
    onClose: () -> Unit,
    onConnectPro: () -> Unit,
    onConfirm: (Boolean) -> Unit,
    onAppear: () -> Unit = {},
    onCheckboxTap: () -> Unit = {},
) {
    // usePlatformDefaultWidth = false lets the content fill the window instead of the platform
    // dialog width. decorFitsSystemWindows = false lets it draw behind the system bars, which is
    // why the column and button add their own status and navigation bar padding. A back press or
    // outside tap calls onClose, the same as the close icon.
    Dialog(
        onDismissRequest = onClose,
        properties = DialogProperties(
            usePlatformDefaultWidth = false,
            decorFitsSystemWindows = false
        )
    ) {

        // rememberSaveable keeps the flag across configuration changes while the dialog stays
        // shown. It starts as false each time this content enters composition.
        var dontShowNextTime by rememberSaveable { mutableStateOf(false) }
        // Keyed on Unit, so onAppear runs once when the dialog content first enters composition,
        // not on every recomposition.
        LaunchedEffect(Unit) { onAppear() }

        // Destructuring one Triple picks the label, color and click handler together, so the
        // button never mixes Pro and free settings. The Pro lambda reads dontShowNextTime through
        // the state delegate when clicked. For example, after one tap on the checkbox row,
        // pressing the button calls onConfirm(true).
        val (primaryLabel, primaryColor, onPrimary) = if (isPro) {
            Triple(
                stringResource(R.string.whitelist_auto_explainer_got_it),
                appColors.bgSecondary,
                { onConfirm(dontShowNextTime) }
            )
        } else {
            // The free branch never calls onConfirm, so the checkbox value is dropped even when
            // showCheckbox is true.
            Triple(
                stringResource(R.string.whitelist_auto_explainer_connect_pro),
                appColors.bgAccent,
                onConnectPro
            )
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(ExplainerBackground)
        ) {
            // statusBarsPadding comes before verticalScroll, so the top inset stays fixed while
            // the content scrolls. The 104.dp bottom padding leaves room for the last content to
            // scroll clear of the floating button that overlays this column inside the Box.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .statusBarsPadding()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = AppSpacing.spacing06)
                    .padding(top = 0.dp, bottom = 104.dp)
                    .navigationBarsPadding(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                // Header: close button at top-right
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Fixed 56.dp size gives the close icon a larger touch target than the icon
                    // itself.
                    IconButton(
                        onClick = onClose,
                        modifier = Modifier.size(56.dp)
                    ) {
                        Icon(
                            painter = painterResource(R.drawable.ic_close),
                            contentDescription = stringResource(R.string.close),
                            tint = appColors.graphicPrimary
                        )
                    }
                }

                // Hero illustration
                Image(
                    painter = painterResource(R.drawable.whitelist_auto_explainer),
                    contentDescription = null,
                    modifier = Modifier.size(100.dp),
                    contentScale = ContentScale.Fit
                )

                // Title
                Text(
                    text = stringResource(R.string.whitelist_auto_explainer_title),
                    modifier = Modifier.padding(top = AppSpacing.spacing05),
                    color = appColors.textPrimary,
                    style = text24Medium.copy(lineHeight = 30.sp)
                )

                // PRO badge
                Row(
                    modifier = Modifier
                        .padding(top = AppSpacing.spacing05)
                        .clip(RoundedCornerShape(AppRadius.radius05))
                        .background(appColors.bgAccent.copy(alpha = 0.1f))
                        .padding(AppSpacing.spacing03),
                    horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing01),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Decorative star, so contentDescription is null and screen readers read only
                    // the badge text.
                    Image(
                        painter = painterResource(R.drawable.ic_pro_star_20_dp),
                        contentDescription = null,
                        modifier = Modifier.size(20.dp)
                    )
                    // The badge text uses the accent color at full strength over the same color at
                    // 10% alpha behind the row.
                    Text(
                        text = stringResource(R.string.whitelist_auto_explainer_pro_badge),
                        color = appColors.bgAccent,
                        style = text14Regular
                    )
                }

                // Body paragraphs
                Column(
                    modifier = Modifier
                        .padding(top = AppSpacing.spacing06),
                    verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Paragraphs appear in the order of this list, each spaced by spacing05. A new
                    // paragraph needs its resource added here.
                    val paragraphs = listOf(
                        R.string.whitelist_auto_explainer_p1,
                        R.string.whitelist_auto_explainer_p2,
                        R.string.whitelist_auto_explainer_p3,
                        R.string.whitelist_auto_explainer_p4
                    )
                    paragraphs.forEach { res ->
                        Text(
                            text = stringResource(res),
                            color = appColors.textPrimary,
                            style = text16Regular.copy(lineHeight = 22.sp)
                        )
                    }
                }

                // "Don't show next time" row with checkbox
                if (showCheckbox) {
                    // The whole row, label included, is the click target, because
                    // ExplainerCheckbox has no click handling of its own.
                    Row(
                        modifier = Modifier
                            .padding(top = AppSpacing.spacing06)
                            .clickable {
                                // Local state flips first, then onCheckboxTap is notified. It
                                // takes no argument, so callers cannot learn the new value from
                                // this callback.
                                dontShowNextTime = !dontShowNextTime
                                onCheckboxTap()
                            },
                        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Purely visual: the checked state comes only from dontShowNextTime.
                        ExplainerCheckbox(checked = dontShowNextTime)
                        Text(
                            text = stringResource(R.string.whitelist_auto_explainer_dont_show),
                            color = appColors.textSecondary,
                            style = text14Medium
                        )
                    }
                }
            }

            // Floating primary button pinned to bottom
            LagomButton(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding()
                    .padding(AppSpacing.spacing05),
                text = primaryLabel,
                color = primaryColor,
                textStyle = text14Medium,
                onClick = onPrimary
            )
        }
    }
}

/**
 * Draws a 24dp rounded square. When checked, it is filled with the accent color and shows a check
 * icon; when unchecked, it has a 2dp stroke outline and is empty.
 */
@Composable
private fun ExplainerCheckbox(checked: Boolean) {
    val size = 24.dp
    val shape = RoundedCornerShape(AppRadius.radius02)
    val base = Modifier
        .size(size)
        .clip(shape)
    // Both branches start from the clipped base, and the border reuses the same shape so the
    // outline follows the rounded corners.
    val bg = if (checked) base.background(appColors.bgAccent)
    else base.border(2.dp, appColors.strokePrimary, shape)

    Box(modifier = bg, contentAlignment = Alignment.Center) {
        if (checked) {
            // The 14.dp icon sits centered inside the 24.dp box by contentAlignment, leaving a
            // margin on each side.
            Icon(
                painter = painterResource(R.drawable.ic_check_mark_8dp),
                contentDescription = null,
                modifier = Modifier.size(14.dp),
                tint = appColors.graphicPrimary
            )
        }
    }
}

/**
 * Fixed backdrop color for the whole dialog. It does not come from appColors, so it stays the same
 * whatever the theme's colors are.
 */
private val ExplainerBackground = Color(0xFF1A181B)

/** ------------------- Previews ------------------- */

@Preview(name = "Whitelist Explainer - Free")
@Composable
private fun WhitelistExplainerFreePreview() {
    // AppTheme wraps the call so appColors and the text styles resolve in the preview. The
    // callbacks are empty, so taps do nothing.
    AppTheme {
        WhitelistExplainerScreen(
            isPro = false,
            showCheckbox = false,
            onClose = {},
            onConnectPro = {},
            onConfirm = {}
        )
    }
}

/**
 * Pro preview with showCheckbox = true, so it shows the opt-out row and the "got it" button in
 * bgSecondary.
 */
@Preview(name = "Whitelist Explainer - Pro")
@Composable
private fun WhitelistExplainerProPreview() {
    AppTheme {
        WhitelistExplainerScreen(
            isPro = true,
            showCheckbox = true,
            onClose = {},
            onConnectPro = {},
            onConfirm = {}
        )
    }
}
