/*
 * Renders the raffle prize fund: a centred heading above a horizontally scrolling row holding one
 * guaranteed-prize progress card followed by three raffle prize cards. Progress, threshold and
 * unlock state come from guaranteedPrize when it is present, otherwise from coins and a local
 * threshold. Every card is drawn by PrizeCardFrame, which stacks a title and info row on an inner
 * panel, places a banner row below it and overlays a tag badge on the top edge. Single-line texts
 * switch to a scrolling marquee when they do not fit. onGiftGuaranteeAppear runs once when the
 * section enters composition.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmevik.lagomvpn.promo.data.GuaranteedPrize
import com.telmevik.lagomvpn.promo.data.RaffleTickets
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text15Medium
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium

/**
 * Fallback threshold, used only when guaranteedPrize is null; for example, coins = 350 with no
 * prize data shows 350 / 500 and stays locked.
 */
private const val GUARANTEED_THRESHOLD = 500
/**
 * Keeps the weight of the base style but pins the size; the tag style reuses the 12-size medium
 * style at 10sp.
 */
private val PrizeTitleStyle = text15Medium.copy(fontSize = 15.sp, lineHeight = 20.sp)
private val PrizeTagStyle = text12Medium.copy(fontSize = 10.sp, lineHeight = 16.sp)

// Picks the Russian plural form of "ticket" for the given count.
private fun raffleTicketsText(count: Int): String {
    // Endings 11 to 19 skip the digit check and keep the default form: 12 and 111 give the
    // default, 21 gives the singular form, 23 gives the two-to-four form, 25 and 0 give the
    // default.
    val lastTwo = count % 100
    var word = "билетов"
    // A negative count gives a negative remainder, which enters this branch, but its last digit is
    // never 1 or 2 to 4, so the default form stays.
    if (11 > lastTwo || lastTwo >= 20) {
        val last = count % 10
        if (last == 1) {
            word = "билет"
        } else if (last in 2 until 5) {
            word = "билета"
        }
    }
    return "У вас " + count + " " + word
}

// Single-line text that switches to a marquee once its content overflows.
@Composable
private fun AdaptiveMarqueeText(
    text: String,
    style: TextStyle,
    color: Color,
    modifier: Modifier = Modifier,
    textAlign: TextAlign? = null,
) {
    // The state is keyed on text, so a new string resets the flag and is measured again without
    // the marquee.
    var overflowing by remember(text) { mutableStateOf(false) }
    // Until overflow is first reported, the text is cut with an ellipsis. After that the marquee
    // scrolls the full string instead.
    val textModifier = if (overflowing) modifier.basicMarquee() else modifier
    Text(
        text = text,
        modifier = textModifier,
        color = color,
        textAlign = textAlign,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        onTextLayout = {
            if (!overflowing) {
                // The flag is only ever set from false to true, so later layouts under the marquee
                // cannot turn it off again for the same text.
                overflowing = it.hasVisualOverflow
            }
        },
        style = style,
    )
}

@Composable
fun RafflePrizeFundSection(
    coins: Int,
    tickets: RaffleTickets?,
    guaranteedPrize: GuaranteedPrize?,
    modifier: Modifier = Modifier,
    onGiftGuaranteeAppear: () -> Unit,
) {
    // The key is Unit, so the callback runs once each time the section enters composition, not on
    // recomposition or when the arguments change.
    LaunchedEffect(Unit) {
        onGiftGuaranteeAppear()
    }

    // Server progress wins over the local coin count, and a negative value is clamped to 0.
    val progress = (guaranteedPrize?.progress ?: coins).coerceAtLeast(0)
    // The threshold is at least 1, so a zero or negative server value still yields a usable
    // comparison and display.
    val threshold = (guaranteedPrize?.threshold ?: GUARANTEED_THRESHOLD).coerceAtLeast(1)
    // An explicit unlocked flag wins. Otherwise the state is computed, so 350 against 500 is
    // locked and 600 against 500 is unlocked.
    val unlocked = guaranteedPrize?.unlocked ?: (progress >= threshold)

    // The cards are rebuilt only when tickets changes. A null tickets object shows a count of 0 on
    // every card.
    val cards = remember(tickets) {
        listOf(
            RafflePrizeCardUi(
                tag = "Главный приз",
                title = "100 000 ₽",
                exchangeCoins = "250",
                ticketsText = raffleTicketsText(tickets?.prize100k ?: 0),
            ),
            RafflePrizeCardUi(
                tag = "10 призов",
                title = "PRO на 12 мес.",
                exchangeCoins = "100",
                ticketsText = raffleTicketsText(tickets?.prize1Year ?: 0),
            ),
            RafflePrizeCardUi(
                tag = "100 призов",
                title = "PRO на 1 мес.",
                exchangeCoins = "25",
                ticketsText = raffleTicketsText(tickets?.prize1Month ?: 0),
            ),
        )
    }

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(20.dp),
    ) {
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp),
            text = "Призовой фонд",
            style = text20Medium,
            color = appColors.textPrimary,
            textAlign = TextAlign.Center,
        )
        // The 8dp top padding leaves room for the tag badge, which each card lifts 8dp above its
        // top edge.
        LazyRow(
            modifier = Modifier.fillMaxWidth(),
            contentPadding = PaddingValues(start = 16.dp, top = 8.dp, end = 16.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                GuaranteedPrizeCard(
                    progress = progress.coerceAtMost(threshold),
                    threshold = threshold,
                    unlocked = unlocked,
                )
            }
            // The raffle cards follow the guaranteed card in list order: main prize, 12-month,
            // then 1-month.
            items(cards.size) { index ->
                RafflePrizeCard(card = cards[index])
            }
        }
    }
}

@Composable
private fun GuaranteedPrizeCard(
    progress: Int,
    threshold: Int,
    unlocked: Boolean,
) {
    // highlighted = true gives this card the inverse background and the gradient inner panel. The
    // banner text depends only on unlocked.
    PrizeCardFrame(
        tag = "Гарантированно",
        title = "PRO на 2 недели",
        highlighted = true,
        infoRow = {
            Text(
                text = "$progress / $threshold",
                style = text12Medium,
                color = appColors.textPrimary,
                maxLines = 1,
            )
            SummerCoin(modifier = Modifier.size(16.dp))
        },
        bannerContent = {
            AdaptiveMarqueeText(
                text = if (unlocked) "Начисляем после итогов" else "Накопите монеты",
                style = text12Medium,
                color = SummerBlue,
                modifier = Modifier.fillMaxWidth(),
                textAlign = TextAlign.Center,
            )
        },
    )
}

@Composable
private fun RafflePrizeCard(card: RafflePrizeCardUi) {
    // The info row reads as an exchange rate: one ticket equals exchangeCoins coins. In the
    // banner, weight(1f, fill = false) lets the count text shrink, so the ticket icon stays
    // visible and the text scrolls when squeezed.
    PrizeCardFrame(
        tag = card.tag,
        title = card.title,
        highlighted = false,
        infoRow = {
            Text(
                text = "1",
                style = text12Medium,
                color = appColors.textPrimary,
                maxLines = 1,
            )
            SummerTicket(modifier = Modifier.size(16.dp))
            Text(
                text = " = ",
                style = text12Medium,
                color = appColors.textPrimary,
                maxLines = 1,
            )
            Text(
                text = card.exchangeCoins,
                style = text12Medium,
                color = appColors.textPrimary,
                maxLines = 1,
            )
            SummerCoin(modifier = Modifier.size(16.dp))
        },
        bannerContent = {
            AdaptiveMarqueeText(
                text = card.ticketsText,
                style = text12Medium,
                color = appColors.textPrimary,
                modifier = Modifier.weight(1f, fill = false),
            )
            SummerTicket(modifier = Modifier.size(16.dp))
        },
    )
}

@Composable
private fun PrizeCardFrame(
    tag: String,
    title: String,
    highlighted: Boolean,
    infoRow: @Composable RowScope.() -> Unit,
    bannerContent: @Composable RowScope.() -> Unit,
) {
    // The same shape clips both the outer card and the inner panel, so their corners line up.
    val shape = RoundedCornerShape(16.dp)
    val cardBackground = if (highlighted) appColors.bgInverse else appColors.bgSecondary
    // The highlighted card uses a gradient brush, and the others use a flat tertiary colour
    // wrapped in a SolidColor so both fit one Brush value.
    val paddingBrush: Brush = if (highlighted) SummerCardBrush else SolidColor(appColors.bgTertiary)

    // The fixed 150dp width makes every card in the row the same width, whatever the title length.
    Box(modifier = Modifier.width(150.dp)) {
        // Padding of 2dp on the sides and top, with none at the bottom, lets the card background
        // show as a thin border around the inner panel.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(shape)
                .background(cardBackground)
                .padding(start = 2.dp, top = 2.dp, end = 2.dp, bottom = 0.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(shape)
                    .background(paddingBrush)
                    .padding(start = 12.dp, top = 16.dp, end = 12.dp, bottom = 8.dp),
                verticalArrangement = Arrangement.spacedBy(6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AdaptiveMarqueeText(
                    text = title,
                    style = PrizeTitleStyle,
                    color = appColors.textPrimary,
                    modifier = Modifier.fillMaxWidth(),
                    textAlign = TextAlign.Center,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    infoRow()
                }
            }
            // The banner row sits below the inner panel on the outer card background.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp, vertical = 8.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterHorizontally),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                bannerContent()
            }
        }
        // The badge is declared after the Column, so it draws on top, and the -8dp offset lets it
        // straddle the card's top edge.
        Box(
            modifier = Modifier
                .align(Alignment.TopCenter)
                .offset(y = (-8).dp)
                .clip(RoundedCornerShape(6.dp))
                .background(appColors.bgInverse)
                .padding(horizontal = 6.dp, vertical = 2.dp),
        ) {
            Text(
                text = tag,
                style = PrizeTagStyle,
                color = appColors.textInverse,
            )
        }
    }
}

@Preview
@Composable
private fun RafflePrizeFundSectionPreview() {
    // With these values the preview shows 350 / 500 locked and ticket counts 2, 0 and 5. That
    // covers the two-to-four plural form and the default form.
    AppTheme {
        RafflePrizeFundSection(
            coins = 350,
            tickets = RaffleTickets(prize100k = 2, prize1Year = 0, prize1Month = 5),
            guaranteedPrize = GuaranteedPrize(code = "gift", progress = 350, threshold = 500, unlocked = false),
            onGiftGuaranteeAppear = {},
        )
    }
}
