/*
 * Builds a modal bottom sheet explaining how to take part in a raffle: coins from tasks, the
 * tickets they become, and the raffle period. RaffleInfoBottomSheet decides whether anything is
 * shown and owns dismissal. It wraps RaffleInfoBottomSheetContent in LagomModalBottomSheet, and
 * routes both the sheet's dismiss request and the confirm button through one hide-then-notify
 * lambda. The content renders item rows, and the ticket item adds TicketExchangeTable, which pairs
 * a wrapping line of icons and text with one TicketExchangeRow per ExchangeRows entry. Every icon
 * inside the table is drawn by InlineIcon at a fixed size.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.annotation.DrawableRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.requiredSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.SheetState
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmevik.lagomvpn.promo.RaffleSchedule
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.resources.R

import kotlinx.coroutines.launch

/**
 * Each Triple is (coins, tickets, prize label) in that order, destructured by TicketExchangeTable
 * and passed positionally to TicketExchangeRow. All three are display strings, so no arithmetic is
 * done on them, and as a top-level value the list is built once rather than on every
 * recomposition.
 */
private val ExchangeRows = listOf(
    Triple("250", "1", "для главного приза"),
    Triple("200", "2", "для второго приза"),
    Triple("250", "10", "для третьего приза")
)

@Composable
fun RaffleInfoBottomSheet(
    isVisible: Boolean,
    sheetState: SheetState,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier
) {

    // When not visible nothing below is composed, including the remembered scope and lambda, so
    // they are recreated when isVisible turns true again.
    if (!isVisible) return

    // The scope is tied to this composable, so a hide animation still running when it leaves
    // composition is cancelled with it.
    val scope = rememberCoroutineScope()
    // Hides the sheet first and reports the dismissal once it is no longer visible
    val handleDismiss = remember(scope, sheetState, onDismiss) {
        {
            scope.launch { sheetState.hide() }.invokeOnCompletion {
                // If hide() is cancelled or the sheet is still shown when the job completes,
                // onDismiss is skipped, so it fires only once the sheet has actually gone.
                if (!sheetState.isVisible) onDismiss()
            }
            // launch(...).invokeOnCompletion returns a handle, so the explicit Unit makes the
            // lambda a () -> Unit that fits both onDismissRequest and onUnderstoodClick.
            Unit
        }
    }

    LagomModalBottomSheet(
        sheetState = sheetState,
        onDismissRequest = handleDismiss
    ) {

        // The caller's modifier goes to the content, not to the sheet container.
        RaffleInfoBottomSheetContent(
            onUnderstoodClick = handleDismiss,
            modifier = modifier
        )
    }
}

@Composable
internal fun RaffleInfoBottomSheetContent(
    onUnderstoodClick: () -> Unit = {},
    modifier: Modifier = Modifier,
) {
    // Rebuilt on every recomposition, so getInfoPeriodLine is re-read each time; only the ticket
    // item sets showExchangeTable.
    val items = listOf(
        RaffleInfoItemUi(
            iconRes = R.drawable.summer_coin,
            title = "Монеты",
            description = "Выполняйте задания для получения монет и обмена на билеты"
        ),
        RaffleInfoItemUi(
            iconRes = R.drawable.summer_ticket,
            title = "Билеты",
            description = "Монеты обмениваются автоматически\nна билеты ко всем призам розыгрыша",
            showExchangeTable = true
        ),
        RaffleInfoItemUi(
            iconRes = R.drawable.gift,
            title = "Сроки проведения",
            description = RaffleSchedule.getInfoPeriodLine()
        )
    )

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing09),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing06)
    ) {
        Text(
            text = "Как участвовать в розыгрыше?",
            modifier = Modifier.fillMaxWidth(),
            color = appColors.textPrimary,
            textAlign = TextAlign.Center,
            style = text18Medium
        )

        // Items are spaced by spacing08, while the outer column separates the title, this list and
        // the button by spacing06.
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing08)
        ) {
            items.forEach { item ->
                RaffleInfoItem(item = item)
            }
        }

        LagomButton(
            text = "Понятно",
            onClick = onUnderstoodClick
        )
    }
}

@Composable
private fun RaffleInfoItem(
    item: RaffleInfoItemUi
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        verticalAlignment = Alignment.Top
    ) {
        // The top padding shifts the icon down relative to the top-aligned title, and requiredSize
        // keeps it 24dp whatever constraints the row passes.
        Image(
            painter = painterResource(item.iconRes),
            contentDescription = null,
            modifier = Modifier
                .padding(top = AppSpacing.spacing04)
                .requiredSize(24.dp),
            contentScale = ContentScale.Fit
        )

        // weight(1f) gives the text column all width left after the icon and the spacing06 gap, so
        // long descriptions wrap instead of widening the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing02)
        ) {
            Text(
                text = item.title,
                color = appColors.textPrimary,
                style = text15Medium
            )

            Text(
                text = item.description,
                color = appColors.textSecondary,
                style = text15Regular
            )

            if (item.showExchangeTable) {
                TicketExchangeTable()
            }
        }
    }
}

@Composable
internal fun TicketExchangeTable() {
    // padding(top) comes before background, so the top gap lies outside the rounded background
    // rather than inside it.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing03)
            .background(
                color = appColors.bgOpaque,
                shape = RoundedCornerShape(AppRadius.radius07)
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        // FlowRow moves icons and texts to a new line when they do not fit, so a label can end up
        // on a different line from its ticket icon.
        FlowRow(
            modifier = Modifier.padding(AppSpacing.spacing04),
            horizontalArrangement = Arrangement.spacedBy(2.dp),
            verticalArrangement = Arrangement.Center
        ) {
            InlineIcon(R.drawable.summer_coin, size = 24.dp)

            Text(
                text = "1",
                color = appColors.textSecondary,
                style = text15Medium
            )

            // Start padding stacks with the 2dp spacing, giving 6dp before this icon and 10dp
            // before the later ones that use 8dp.
            InlineIcon(R.drawable.summer_ticket, size = 24.dp, modifier = Modifier.padding(start = 4.dp))

            Text(
                text = "= 250 монет до раздачи главного приза",
                modifier = Modifier.padding(start = 4.dp),
                color = appColors.textSecondary,
                style = text15Medium,
                lineHeight = 19.sp
            )

            InlineIcon(R.drawable.summer_ticket, size = 24.dp, modifier = Modifier.padding(start = 8.dp))

            Text(
                text = "= 100 монет до раздачи второго приза",
                modifier = Modifier.padding(start = 4.dp),
                color = appColors.textSecondary,
                style = text15Medium,
                lineHeight = 19.sp
            )

            InlineIcon(R.drawable.summer_ticket, size = 24.dp, modifier = Modifier.padding(start = 8.dp))

            Text(
                text = "= 25 монет до раздачи третьего приза",
                modifier = Modifier.padding(start = 4.dp),
                color = appColors.textSecondary,
                style = text15Medium,
                lineHeight = 19.sp
            )
        }

        // Separates the wrapping summary above from the per-prize rows below.
        HorizontalDivider(color = appColors.bgDivider)

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppSpacing.spacing04),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03)
        ) {
            // Destructuring is positional, so reordering the elements of an ExchangeRows Triple
            // changes which text lands in which slot.
            ExchangeRows.forEach { (coins, tickets, prize) ->
                TicketExchangeRow(coins, tickets, prize)
            }
        }
    }
}

@Composable
private fun InlineIcon(@DrawableRes iconRes: Int, size: Dp, modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(id = iconRes),
        contentDescription = null,
        modifier = modifier.requiredSize(size)
    )
}

@Composable
internal fun TicketExchangeRow(coins: String, tickets: String, prize: String) {
    // Background is drawn before padding, so the padding lies inside the 6dp-rounded chip; without
    // fillMaxWidth the chip is only as wide as its content.
    Row(
        modifier = Modifier
            .background(appColors.surface02, RoundedCornerShape(6.dp))
            .padding(horizontal = AppSpacing.spacing02, vertical = AppSpacing.spacing01),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing01)
    ) {
        Text(
            text = coins,
            color = appColors.textSecondary,
            style = text12Medium
        )

        InlineIcon(R.drawable.summer_coin, size = 16.dp)

        // The trailing space in "= " adds to the spacing01 gap, widening the space before the
        // ticket count.
        Text(
            text = "= ",
            color = appColors.textSecondary,
            style = text12Medium
        )

        Text(
            text = tickets,
            color = appColors.textSecondary,
            style = text12Medium
        )

        InlineIcon(R.drawable.summer_ticket, size = 16.dp)

        Text(
            text = prize,
            color = appColors.textSecondary,
            style = text12Medium
        )
    }
}

//NOTE: previews
@Preview
@Composable
private fun RaffleInfoBottomSheetContentPreview() {
    AppTheme {
        // Uses the default no-op click, so the preview's button does nothing.
        RaffleInfoBottomSheetContent()
    }
}

@Preview
@Composable
private fun TicketExchangeTablePreview() {
    AppTheme {
        TicketExchangeTable()
    }
}

@Preview
@Composable
private fun TicketExchangeRowPreview() {
    AppTheme {
        // Passes literal values, so this preview does not depend on ExchangeRows.
        TicketExchangeRow(coins = "100", tickets = "2", prize = "для второго приза")
    }
}
