/*
 * Renders the raffle promo screen by choosing one of four layouts from a RaffleState and passing
 * every user action upward through callbacks; apart from one remembered list it keeps no state of
 * its own. RaffleScreenContent picks the layout. The first-step and finished layouts share
 * RaffleHeroScaffold, which stacks a full-bleed image, a close button, a centred headline block
 * and a column of caller-supplied buttons. The participated layout maps streak days to reward
 * items, sizes a header image from the status-bar inset, and lays a rounded sheet over it that
 * holds the prize, daily reward, task and FAQ sections. Previews at the end render the switch with
 * sample states.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.telmevik.lagomvpn.promo.RaffleSchedule
import com.telmevik.lagomvpn.promo.RaffleState
import com.telmevik.lagomvpn.promo.data.GuaranteedPrize
import com.telmevik.lagomvpn.promo.data.RaffleTickets
import com.telmevik.lagomvpn.promo.data.StreakDay
import com.telmevik.lagomvpn.promo.data.StreakDayStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskButtonStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskType
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.LagomLoader
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.lagomvpn.uikit.theme.app.text20Medium
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R

/**
 * Entry point that chooses a layout from the state flags and wires the callbacks into it.
 * onStreakClaimClick defaults to a no-op, so callers such as the previews below can leave it out;
 * every other callback must be supplied.
 */
@Composable
fun RaffleScreenContent(
    state: RaffleState,
    onCloseClick: () -> Unit,
    onParticipateClick: () -> Unit,
    onInfoClick: () -> Unit,
    onDetailsClick: () -> Unit,
    onGiftGuaranteeAppear: () -> Unit,
    onTaskBuyProAppear: () -> Unit,
    onStreakClaimClick: (String) -> Unit = {},
    onTaskClick: (GiveawayTaskType, GiveawayTaskButtonStatus) -> Unit,
    onFullRulesClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Branch order decides which flag wins when several are set: finished, then initial load, then
    // participated, then the first step. For example, isRaffleFinished = true with hasParticipated
    // = true shows the finished layout, and the participated layout is never reached.
    when {
        state.isRaffleFinished -> RaffleFinishedStepContent(
            onBackToMainClick = onCloseClick,
            onFullRulesClick = onFullRulesClick,
            modifier = modifier,
        )
        // isInitialLoad is checked before hasParticipated, so the full-screen loader replaces
        // everything during the first load. Later reloads use isLoading instead, which is only
        // drawn over the participated layout.
        state.isInitialLoad -> RaffleLoadingContent(modifier = modifier)
        // This is the only branch that reads coins, tickets, the guaranteed prize, streak days and
        // task statuses. The other layouts ignore those fields.
        state.hasParticipated -> RaffleParticipatedStepContent(
            coins = state.coins,
            tickets = state.tickets,
            guaranteedPrize = state.guaranteedPrize,
            isLoading = state.isLoading,
            onCloseClick = onCloseClick,
            onInfoClick = onInfoClick,
            onDetailsClick = onDetailsClick,
            streakDays = state.streakDays,
            taskButtonStatuses = state.taskButtonStatuses,
            onGiftGuaranteeAppear = onGiftGuaranteeAppear,
            onTaskBuyProAppear = onTaskBuyProAppear,
            onStreakClaimClick = onStreakClaimClick,
            onTaskClick = onTaskClick,
            onFullRulesClick = onFullRulesClick,
            modifier = modifier,
        )
        else -> RaffleFirstStepContent(
            onCloseClick = onCloseClick,
            onParticipateClick = onParticipateClick,
            modifier = modifier,
        )
    }
}

/**
 * Full-screen loader on the primary background, used only while isInitialLoad is set.
 */
@Composable
private fun RaffleLoadingContent(modifier: Modifier = Modifier) {
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(appColors.bgPrimary),
        contentAlignment = Alignment.Center,
    ) {
        LagomLoader()
    }
}

/**
 * First-step layout: hero copy with a single inverse-coloured button that reports participation
 * through onParticipateClick.
 */
@Composable
internal fun RaffleFirstStepContent(
    onCloseClick: () -> Unit,
    onParticipateClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    RaffleHeroScaffold(
        onCloseClick = onCloseClick,
        pillText = "Лето призов",
        title = "Выиграйте\nдо 100 000 ₽",
        subtitle = "Участвуйте в розыгрыше —\n2 недели PRO каждому",
        modifier = modifier,
    ) {
        LagomButton(
            text = "Участвовать",
            color = appColors.bgInverse,
            textColor = appColors.textInverse,
            onClick = onParticipateClick,
        )
    }
}

/**
 * Finished layout. Both the close icon and the first button call onBackToMainClick, so both leave
 * the screen the same way.
 */
@Composable
internal fun RaffleFinishedStepContent(
    onBackToMainClick: () -> Unit,
    onFullRulesClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The subtitle comes from RaffleSchedule rather than a fixed string. It is read on every
    // composition of this layout.
    RaffleHeroScaffold(
        onCloseClick = onBackToMainClick,
        pillText = "Летний розыгрыш",
        title = "Розыгрыш завершен",
        subtitle = RaffleSchedule.getFinishedSubtitle(),
        modifier = modifier,
    ) {
        LagomButton(
            text = "Вернуться на главную",
            color = appColors.bgInverse,
            textColor = appColors.textInverse,
            onClick = onBackToMainClick,
        )
        // The second button uses the opaque background and primary text colour, which sets it
        // apart from the inverse-coloured main action above it.
        LagomButton(
            text = "Полные условия розыгрыша",
            color = appColors.bgOpaque,
            textColor = appColors.textPrimary,
            onClick = onFullRulesClick,
        )
    }
}

/**
 * Shared hero layout. Its children are layered in one Box, so later children draw over earlier
 * ones: the cropped background image first, then the close button, the centred text and the bottom
 * buttons. bottomContent runs inside a ColumnScope with 12dp spacing, which is how the finished
 * layout's two buttons end up stacked 12dp apart.
 */
@Composable
private fun RaffleHeroScaffold(
    onCloseClick: () -> Unit,
    pillText: String,
    title: String,
    subtitle: String,
    modifier: Modifier = Modifier,
    bottomContent: @Composable ColumnScope.() -> Unit,
) {
    Box(modifier = modifier.fillMaxSize()) {
        // matchParentSize makes the image follow the Box size without affecting it, and Crop fills
        // the whole screen while keeping the aspect ratio.
        Image(
            painter = painterResource(R.drawable.summer_hero_bg),
            contentDescription = null,
            modifier = Modifier.matchParentSize(),
            contentScale = ContentScale.Crop,
        )

        // The status-bar padding comes first so the 40dp round target sits below the status bar.
        // The clip comes before clickable so the ripple is round.
        Box(
            modifier = Modifier
                .statusBarsPadding()
                .padding(start = AppSpacing.spacing04, top = AppSpacing.spacing04)
                .size(40.dp)
                .clip(RoundedCornerShape(AppRadius.radiusFull))
                .clickable(onClick = onCloseClick),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_close_12_dp),
                contentDescription = "Close",
                tint = appColors.textPrimary,
            )
        }

        // Headline block centred in the Box with 32dp side margins. It does not move with the
        // system insets.
        Column(
            modifier = Modifier
                .align(Alignment.Center)
                .fillMaxWidth()
                .padding(horizontal = 32.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            RaffleHeroPill(text = pillText)
            // The 24sp medium style is reused with its size raised to 32sp on a 40sp line height.
            // Titles that contain \n break onto a second line.
            Text(
                text = title,
                modifier = Modifier.fillMaxWidth(),
                color = appColors.textPrimary,
                style = text24Medium.copy(fontSize = 32.sp, lineHeight = 40.sp),
                textAlign = TextAlign.Center,
            )
            Text(
                text = subtitle,
                modifier = Modifier.fillMaxWidth(),
                color = appColors.textPrimary,
                style = text18Medium,
                textAlign = TextAlign.Center,
            )
        }

        // Button column pinned to the bottom. Navigation-bar padding is applied before the 16dp
        // spacing padding, so the buttons clear the gesture or nav bar.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(horizontal = AppSpacing.spacing05, vertical = AppSpacing.spacing05),
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            bottomContent()
        }
    }
}

/**
 * Small tilted label above the hero title: a gift image and text on a translucent chip.
 */
@Composable
private fun RaffleHeroPill(text: String) {
    // The order of modifiers matters here. Rotation by -1 degree tilts the whole chip. The clip
    // gives three 16dp corners and a 4dp top-end corner. The background is drawn at 24% white
    // after the clip, and the padding is applied last so it sits inside the tinted shape.
    Row(
        modifier = Modifier
            .rotate(-1f)
            .clip(
                RoundedCornerShape(
                    topStart = 16.dp,
                    topEnd = 4.dp,
                    bottomEnd = 16.dp,
                    bottomStart = 16.dp,
                ),
            )
            .background(Color.White.copy(alpha = 0.24f))
            .padding(start = 8.dp, top = 4.dp, end = 12.dp, bottom = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(R.drawable.summer_gift),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        Text(
            text = text,
            color = appColors.textPrimary,
            style = text14Medium,
        )
    }
}

/**
 * Participated layout. Everything sits in a single LazyColumn item, so the header, sheet and
 * sections scroll as one block. The nested LazyRow scrolls only horizontally. coins may be null
 * and is shown as 0 both in the top bar and in the prize section.
 */
@Composable
private fun RaffleParticipatedStepContent(
    coins: Int?,
    tickets: RaffleTickets?,
    guaranteedPrize: GuaranteedPrize?,
    isLoading: Boolean,
    onCloseClick: () -> Unit,
    onInfoClick: () -> Unit,
    onDetailsClick: () -> Unit,
    streakDays: List<StreakDay>,
    taskButtonStatuses: Map<GiveawayTaskType, GiveawayTaskButtonStatus>,
    onGiftGuaranteeAppear: () -> Unit,
    onTaskBuyProAppear: () -> Unit,
    onStreakClaimClick: (String) -> Unit,
    onTaskClick: (GiveawayTaskType, GiveawayTaskButtonStatus) -> Unit,
    onFullRulesClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Recomputed only when streakDays changes, not on every recomposition. Sorting by day fixes
    // the order of rewards in the row whatever order the list arrives in.
    val dailyRewards = remember(streakDays) {
        streakDays.sortedBy { it.day }.map { day ->
            val itemState = when (day.status) {
                StreakDayStatus.CLAIMED -> RaffleRewardItemState.Claimed
                StreakDayStatus.CLAIMABLE -> RaffleRewardItemState.Available()
                // Future days show a day label instead of a claim action. For example, day 3 with
                // reward 10 becomes amountText "+10", locked with the label built from the number
                // 3.
                StreakDayStatus.FUTURE -> RaffleRewardItemState.Locked(dayLabel = "День ${day.day}")
            }

            // visitDate is passed through unchanged, so the reward item decides how, or whether,
            // to show it.
            RaffleDailyRewardUi(
                amountText = "+${day.reward}",
                state = itemState,
                visitDate = day.visitDate,
            )
        }
    }
    // Height of the header image; the content sheet below overlaps it by 24dp
    val contentTopPadding = WindowInsets.statusBars.asPaddingValues().calculateTopPadding() +
        64.dp +
        4.dp +
        24.dp

    Box(
        modifier = modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart,
    ) {
        // The bottom content padding equals the navigation-bar inset, so the end of the list can
        // scroll clear of the system bar. The surface01 background shows behind any area the sheet
        // does not cover.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .background(appColors.surface01),
            contentPadding = PaddingValues(
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding(),
            ),
            verticalArrangement = Arrangement.spacedBy(0.dp),
        ) {
            item {
                // Layers the header image, the top bar and the content sheet in one Box. All three
                // start at the top, and the sheet's top padding pushes it down over the image.
                Box(
                    modifier = Modifier.fillMaxWidth(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The image is exactly contentTopPadding tall. With a 24dp status bar that is
                    // 24 + 64 + 4 + 24 = 116dp, cropped from the top centre.
                    Image(
                        painter = painterResource(R.drawable.summer_topbar_bg),
                        contentDescription = null,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(contentTopPadding),
                        alignment = Alignment.TopCenter,
                        contentScale = ContentScale.Crop,
                    )

                    // Receives the same height as the image, so the top bar's 64dp row lines up
                    // with the image below the status bar.
                    RaffleParticipationTopBar(
                        coins = coins,
                        onBackClick = onCloseClick,
                        onInfoClick = onInfoClick,
                        topBarHeight = contentTopPadding,
                    )

                    // The outer top padding is contentTopPadding − 24dp (92dp in the 116dp
                    // example), so the sheet starts 24dp above the image's bottom edge. It is then
                    // clipped to rounded top corners and filled with textInverse. The inner 24dp
                    // padding puts its content back at 116dp, below the overlap.
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(top = contentTopPadding - 24.dp)
                            .clip(RoundedCornerShape(topStart = AppRadius.radius08, topEnd = AppRadius.radius08))
                            .background(appColors.textInverse)
                            .padding(top = 24.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // A null balance is passed as 0, so the prize section always receives a
                        // number.
                        RafflePrizeFundSection(
                            coins = coins ?: 0,
                            tickets = tickets,
                            guaranteedPrize = guaranteedPrize,
                            onGiftGuaranteeAppear = onGiftGuaranteeAppear,
                        )

                        Column(
                            verticalArrangement = Arrangement.spacedBy(4.dp),
                            horizontalAlignment = Alignment.Start,
                        ) {
                            Text(
                                text = "Задания розыгрыша",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                color = appColors.textPrimary,
                                style = text20Medium,
                                textAlign = TextAlign.Center,
                            )
                            Text(
                                text = "Заходите не пропуская каждый день до 00:00 МСК",
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 16.dp),
                                color = appColors.textSecondary,
                                style = text14Medium,
                                textAlign = TextAlign.Center,
                            )
                        }

                        // Reward cards scroll sideways with 16dp edge padding that matches the
                        // section margins.
                        LazyRow(
                            modifier = Modifier.fillMaxWidth(),
                            contentPadding = PaddingValues(horizontal = 16.dp),
                            horizontalArrangement = Arrangement.spacedBy(16.dp),
                        ) {
                            // RewardItemContent returns a lambda, which is invoked with the
                            // LazyRow item scope and the index. Each card reads its own entry from
                            // dailyRewards.
                            items(dailyRewards.size) { index ->
                                RewardItemContent(dailyRewards, onStreakClaimClick)(this, index)
                            }
                        }

                        Box(
                            modifier = Modifier.padding(horizontal = 16.dp),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The status map may not contain every task type. Any type missing
                            // from taskButtonStatuses resolves to ACTIVE, so a task with no entry
                            // still shows an active button.
                            RaffleTasksSection(
                                onTaskBuyProAppear = onTaskBuyProAppear,
                                onTaskClick = onTaskClick,
                                taskButtonStatusResolver = { type -> taskButtonStatuses[type] ?: GiveawayTaskButtonStatus.ACTIVE },
                            )
                        }

                        RaffleFaqSection(
                            onFullRulesClick = onFullRulesClick,
                            onDetailsClick = onDetailsClick,
                        )
                    }
                }
            }
        }

        // Drawn after the LazyColumn in the same Box, so the loader appears above the scrolled
        // content while the sheet stays in place underneath.
        if (isLoading) {
            LagomLoader()
        }
    }
}

/**
 * Header bar. Its Box takes the full header height, and statusBarsPadding moves the 64dp row below
 * the status bar, leaving the rest of the height to the image and the sheet overlap.
 */
@Composable
private fun RaffleParticipationTopBar(
    coins: Int?,
    onBackClick: () -> Unit,
    onInfoClick: () -> Unit,
    topBarHeight: Dp,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(topBarHeight)
            .statusBarsPadding(),
        contentAlignment = Alignment.TopStart,
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(64.dp)
                .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RaffleTopBarIconButton(
                onClick = onBackClick,
                content = { Icon(painterResource(R.drawable.ic_arrow_left), contentDescription = null) },
            )
            // This spacer and the one after the balance chip have equal weights, so the leftover
            // width is split evenly and the chip stays centred between the two 40dp buttons.
            Spacer(Modifier.weight(1f))
            Row(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(appColors.bgInverse)
                    .padding(start = 12.dp, top = 4.dp, end = 8.dp, bottom = 4.dp),
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null balance is shown as 0 rather than left blank.
                Text(
                    text = "Ваш баланс: ${coins ?: 0}",
                    color = appColors.textInverse,
                    style = text14Medium,
                )
                SummerCoin(Modifier.size(16.dp))
            }
            Spacer(Modifier.weight(1f))
            // The info button mirrors the back button on the right. Neither icon has a content
            // description.
            RaffleTopBarIconButton(
                onClick = onInfoClick,
                content = { Icon(painterResource(R.drawable.ic_info_question_16_dp), contentDescription = null) },
            )
        }
    }
}

/**
 * Round 40dp icon button on the opaque background. The clip comes before the background and
 * clickable, so both the fill and the ripple are circular.
 */
@Composable
private fun RaffleTopBarIconButton(
    onClick: () -> Unit,
    content: @Composable () -> Unit,
) {
    Box(
        modifier = Modifier
            .size(40.dp)
            .clip(RoundedCornerShape(AppRadius.radiusFull))
            .background(appColors.bgOpaque)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

@PreviewMobile
@Composable
private fun RaffleFirstStepContentPreview() {
    AppTheme {
        // Renders the switch with only coins = 120 set. Which layout appears depends on
        // RaffleState's default flags, and onStreakClaimClick is left at its no-op default.
        RaffleScreenContent(
            state = RaffleState(coins = 120),
            onCloseClick = {},
            onParticipateClick = {},
            onInfoClick = {},
            onDetailsClick = {},
            onGiftGuaranteeAppear = {},
            onTaskBuyProAppear = {},
            onTaskClick = { _, _ -> },
            onFullRulesClick = {},
        )
    }
}

@PreviewMobile
@Composable
private fun RaffleFinishedStepContentPreview() {
    AppTheme {
        // Both isRaffleFinished and hasParticipated are set. The first branch wins, so this shows
        // the finished layout, and the coin value is not displayed.
        RaffleScreenContent(
            state = RaffleState(isRaffleFinished = true, hasParticipated = true, coins = 127),
            onCloseClick = {},
            onParticipateClick = {},
            onInfoClick = {},
            onDetailsClick = {},
            onGiftGuaranteeAppear = {},
            onTaskBuyProAppear = {},
            onTaskClick = { _, _ -> },
            onFullRulesClick = {},
        )
    }
}

@PreviewMobile
@Composable
private fun RaffleScreenContentParticipatedPreview() {
    AppTheme {
        // Participated state with 127 coins and tickets for two prize types. Streak days and task
        // statuses keep their defaults, so tasks with no entry resolve to ACTIVE.
        RaffleScreenContent(
            state = RaffleState(hasParticipated = true, coins = 127, tickets = RaffleTickets(prize100k = 3, prize1Year = 1)),
            onCloseClick = {},
            onParticipateClick = {},
            onInfoClick = {},
            onDetailsClick = {},
            onGiftGuaranteeAppear = {},
            onTaskBuyProAppear = {},
            onTaskClick = { _, _ -> },
            onFullRulesClick = {},
        )
    }
}
