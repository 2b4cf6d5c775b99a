/*
 * Shows a modal bottom sheet that lists community links, where tapping a row passes that row's URL
 * to the caller and then closes the sheet. MainCommunityBottomSheet owns the sheet state and a
 * coroutine scope. Its local dismiss routine is shared by the sheet's own dismiss request and by
 * every row tap, so the caller hears about a dismissal only after the hide animation has run.
 * CommunityRow draws one entry as an icon beside a title and subtitle. Two previews render a
 * single row and the whole sheet with sample items.
 */
package com.telmevik.lagomvpn.ui.content

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.resources.R

import kotlinx.coroutines.launch

/**
 * Does not track visibility itself: the caller composes it to show the sheet and removes it once
 * onDismissRequest fires.
 */
@Composable
fun MainCommunityBottomSheet(
    items: List<MainCommunityItem>,
    onOpenUrl: (String) -> Unit,
    onDismissRequest: () -> Unit,
) {
    // An empty list returns before any state is remembered, so no sheet appears and no dismissal
    // is ever reported for that call.
    if (items.isEmpty()) return

    // Opens the sheet straight to full height, with no half-expanded stop in between.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // This scope is cancelled when the composable leaves composition, which also cancels any hide
    // still in progress.
    val scope = rememberCoroutineScope()

    // Animate the sheet away before reporting the dismissal.
    fun dismiss() {
        scope.launch {
            sheetState.hide()
            // Runs only after hide() returns, so if the hide coroutine is cancelled, the caller is
            // never told about the dismissal.
            onDismissRequest()
        }
    }

    // Drags or outside taps route through the same animated dismiss as row taps.
    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = ::dismiss,
    ) {
        // Header block with the centered title and subtitle, spaced evenly.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = AppSpacing.spacing08, bottom = AppSpacing.spacing06),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        ) {
            Text(
                text = stringResource(R.string.community_title),
                modifier = Modifier.fillMaxWidth(),
                style = text18Medium,
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
            )

            Text(
                text = stringResource(R.string.community_subtitle),
                modifier = Modifier.fillMaxWidth(),
                style = text15Regular,
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
            )
        }

        // No spacing between rows, because each row sets its own fixed height.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = AppSpacing.spacing04),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Top,
        ) {
            // Each tap calls onOpenUrl synchronously first and then starts the hide, so the URL is
            // handed off before the sheet begins closing.
            items.forEach { item ->
                CommunityRow(
                    item = item,
                    onClick = {
                        onOpenUrl(item.url)
                        dismiss()
                    },
                )
            }
        }
    }
}

@Composable
private fun CommunityRow(
    item: MainCommunityItem,
    onClick: () -> Unit,
) {
    // Fixed 64dp rows, with the whole row as the click target rather than just the text.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(64.dp)
            .clickable(onClick = onClick),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The null description leaves the icon out of accessibility, because the title text
        // already names the entry. Color.Unspecified keeps the drawable's own colors untinted.
        Icon(
            painter = painterResource(item.iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = Color.Unspecified,
        )

        // Fills whatever width the row has left after the icon and its spacing.
        Column(
            modifier = Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.Start,
            verticalArrangement = Arrangement.Center,
        ) {
            Text(
                text = item.title,
                style = text15Regular,
                color = appColors.textPrimary,
            )

            Text(
                text = item.subtitle,
                style = text15Regular,
                color = appColors.textSecondary,
            )
        }
    }
}

@Preview
@Composable
private fun CommunityRowPreview() {
    CommunityRow(
        item = MainCommunityItem(
            iconRes = R.drawable.instagram,
            title = "Instagram",
            subtitle = "@ExampleAccount",
            url = "https://www.instagram.com/example_account",
        ),
        onClick = {},
    )
}

@Preview
@Composable
private fun MainCommunityBottomSheetPreview() {
    // The sample items have empty URLs and no-op callbacks, so taps in the preview have no effect.
    MainCommunityBottomSheet(
        items = listOf(
            MainCommunityItem(
                iconRes = R.drawable.instagram,
                title = "Instagram",
                subtitle = "@ExampleAccount",
                url = "",
            ),
            MainCommunityItem(
                iconRes = R.drawable.instagram,
                title = "Telegram",
                subtitle = "@ExampleAccount",
                url = "",
            ),
        ),
        onOpenUrl = {},
        onDismissRequest = {},
    )
}
