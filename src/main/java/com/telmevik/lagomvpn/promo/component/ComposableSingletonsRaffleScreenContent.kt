/*
 * Stores the composable lambdas of the raffle screen as top-level values: two icons, and previews
 * of the first-step, finished-step and main raffle content. Every preview passes empty callbacks,
 * so taps change nothing. rafflePreview builds one fixed RaffleState in place and hands it to
 * RaffleScreenContent.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.vectorResource
import com.telmevik.lagomvpn.promo.RaffleState
import com.telmevik.lagomvpn.promo.data.GuaranteedPrize
import com.telmevik.lagomvpn.promo.data.RaffleTickets
import com.telmevik.lagomvpn.promo.data.StreakDay
import com.telmevik.lagomvpn.promo.data.StreakDayStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskButtonStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskType
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

/** Иконка «Назад». */
val raffleBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_back),
        contentDescription = "Back",
        tint = appColors.textPrimary
    )
}

/**
 * Color.Unspecified makes Icon apply no tint, so the duotone drawable keeps its own colors, unlike
 * the back icon tinted with textPrimary.
 */
val raffleInfoIcon: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_info_duotone),
        contentDescription = "Info",
        tint = Color.Unspecified
    )
}

/**
 * Draws the first step with participate and close handlers that do nothing.
 */
val raffleFirstStepPreview: @Composable () -> Unit = {
    RaffleFirstStepContent(
        onParticipateClick = {},
        onCloseClick = {}
    )
}

/**
 * Draws the finished step with full-rules and back-to-main handlers that do nothing.
 */
val raffleFinishedStepPreview: @Composable () -> Unit = {
    RaffleFinishedStepContent(
        onFullRulesClick = {},
        onBackToMainClick = {}
    )
}

/**
 * The state holds a mix of values: coins are 250 and the guarantee threshold is 250, while
 * progress is 1 and unlocked is false. Streak day 1 is CLAIMED, day 2 CLAIMABLE, and days 3 to 5
 * FUTURE, with rewards 50+50+100+100+200 = 500. The five task types use the ACTIVE, PROGRESS and
 * SUCCESS button statuses. onTaskClick ignores both of its arguments.
 */
val rafflePreview: @Composable () -> Unit = {
    val state = RaffleState(
        hasParticipated = true,
        coins = 250,
        tickets = RaffleTickets(prize100k = 2, prize1Year = 5, prize1Month = 20),
        guaranteedPrize = GuaranteedPrize(
            code = "9",
            threshold = 250,
            progress = 1,
            unlocked = false
        ),
        streakDays = listOf(
            StreakDay(1, reward = 50, status = StreakDayStatus.CLAIMED),
            StreakDay(2, reward = 50, status = StreakDayStatus.CLAIMABLE),
            StreakDay(3, reward = 100, status = StreakDayStatus.FUTURE),
            StreakDay(4, reward = 100, status = StreakDayStatus.FUTURE),
            StreakDay(5, reward = 200, status = StreakDayStatus.FUTURE)
        ),
        taskButtonStatuses = mapOf(
            GiveawayTaskType.REVIEW to GiveawayTaskButtonStatus.ACTIVE,
            GiveawayTaskType.PUSH to GiveawayTaskButtonStatus.PROGRESS,
            GiveawayTaskType.INVITE to GiveawayTaskButtonStatus.SUCCESS,
            GiveawayTaskType.SUBSCRIBE to GiveawayTaskButtonStatus.ACTIVE,
            GiveawayTaskType.BUY_PRO to GiveawayTaskButtonStatus.ACTIVE
        )
    )
    RaffleScreenContent(
        state = state,
        onParticipateClick = {},
        onCloseClick = {},
        onFullRulesClick = {},
        onInfoClick = {},
        onDetailsClick = {},
        onGiftGuaranteeAppear = {},
        onTaskClick = { _, _ -> },
        onTaskBuyProAppear = {}
    )
}
