/*
 * Renders a giveaway task list: a highlighted buy-PRO card on top, then four fixed task rows, each
 * ending in an action button that shows a reward. The caller-supplied resolver is asked for a
 * status for each of the five task types while composing. That status picks the button's label and
 * colours and is passed back to the click callback along with the task type. TaskActionButton is
 * shared by the card and the rows, so a given status looks the same everywhere. A separate appear
 * callback is fired from a launched effect.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskButtonStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskType
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.resources.R

/**
 * With all defaults, as in the preview, every task shows as ACTIVE, taps do nothing and the appear
 * report is a no-op.
 */
@Composable
fun RaffleTasksSection(
    modifier: Modifier = Modifier,
    onTaskBuyProAppear: () -> Unit = {},
    onTaskClick: (GiveawayTaskType, GiveawayTaskButtonStatus) -> Unit = { _, _ -> },
    taskButtonStatusResolver: (GiveawayTaskType) -> GiveawayTaskButtonStatus = { GiveawayTaskButtonStatus.ACTIVE },
) {
    // Reported once when the section enters the composition.
    LaunchedEffect(Unit) {
        // The Unit key never changes, so recompositions do not re-run this. Leaving the
        // composition and entering it again reports once more.
        onTaskBuyProAppear()
    }

    val tasks: List<RaffleTaskUi> = listOf(
        RaffleTaskUi(
            iconRes = R.drawable.ic_like,
            title = "Оцените и\u00a0оставьте отзыв о\u00a0розыгрыше",
            actionText = "Оценить",
            rewardText = "+200",
            taskType = GiveawayTaskType.REVIEW,
            buttonStatus = taskButtonStatusResolver(GiveawayTaskType.REVIEW),
        ),
        RaffleTaskUi(
            iconRes = R.drawable.ic_bell,
            title = "Включить уведомления",
            actionText = "Включить",
            rewardText = "+100",
            taskType = GiveawayTaskType.PUSH,
            buttonStatus = taskButtonStatusResolver(GiveawayTaskType.PUSH),
        ),
        RaffleTaskUi(
            iconRes = R.drawable.ic_gift,
            title = "Пригласить друзей\u00a0(0/10)",
            actionText = "Пригласить",
            rewardText = "+50",
            taskType = GiveawayTaskType.INVITE,
            buttonStatus = taskButtonStatusResolver(GiveawayTaskType.INVITE),
        ),
        RaffleTaskUi(
            iconRes = R.drawable.ic_telegram,
            title = "Подписаться на\u00a0Telegram",
            actionText = "Подписаться",
            rewardText = "+50",
            taskType = GiveawayTaskType.SUBSCRIBE,
            buttonStatus = taskButtonStatusResolver(GiveawayTaskType.SUBSCRIBE),
        ),
    )

    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        // BUY_PRO is not in the tasks list. It gets its own styled card, always placed first, and
        // the 12dp spacing also separates it from the first row.
        BuyProTaskCard(
            buttonStatus = taskButtonStatusResolver(GiveawayTaskType.BUY_PRO),
            onTaskClick = onTaskClick,
        )
        // Rows keep list order: REVIEW, PUSH, INVITE, SUBSCRIBE.
        tasks.forEach { task ->
            RaffleTaskRow(task = task, onActionClick = onTaskClick)
        }
    }
}

/**
 * The outer column paints SummerHeroBrush and pads the sides and bottom by 2dp. The brush
 * therefore shows as a thin frame around the inner row, with a wider band on top that holds the
 * headline.
 */
@Composable
private fun BuyProTaskCard(
    buttonStatus: GiveawayTaskButtonStatus,
    onTaskClick: (GiveawayTaskType, GiveawayTaskButtonStatus) -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(SummerHeroBrush)
            .padding(start = 2.dp, end = 2.dp, bottom = 2.dp),
    ) {
        Text(
            text = "2\u00a0недели\u00a0PRO в\u00a0подарок и\u00a02\u00a0билета на\u00a0приз 100\u00a0000\u00a0₽",
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 12.dp, top = 8.dp, end = 8.dp, bottom = 8.dp),
            color = appColors.textPrimary,
            overflow = TextOverflow.Ellipsis,
            maxLines = 2,
            style = text12Medium,
        )
        // Clipping before clickable keeps the ripple inside the rounded shape. Clickable before
        // padding makes the padded area part of the hit target. Taps fire for every status, so the
        // callback must decide what a PROGRESS or SUCCESS tap means.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(16.dp))
                .background(appColors.bgTertiary)
                .clickable { onTaskClick(GiveawayTaskType.BUY_PRO, buttonStatus) }
                .padding(start = 14.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_pro_star_20_dp),
                contentDescription = null,
                modifier = Modifier.size(24.dp),
                tint = appColors.textPrimary,
            )
            Text(
                text = "Купить или продлить\u00a0PRO",
                modifier = Modifier
                    .padding(start = 12.dp)
                    .weight(1f),
                color = appColors.textPrimary,
                overflow = TextOverflow.Clip,
                maxLines = 3,
                style = text14Medium,
            )
            TaskActionButton(
                status = buttonStatus,
                actionText = "Оформить",
                rewardText = "+500",
            )
        }
    }
}

/**
 * Has no click handling of its own; taps reach the enclosing clickable row.
 */
@Composable
private fun TaskActionButton(
    status: GiveawayTaskButtonStatus,
    actionText: String,
    rewardText: String,
) {
    // As a when expression over the enum, this must cover every status, so adding a status will
    // not compile until a label is added. For example, PROGRESS shows the two-line checking text
    // and ignores actionText.
    val label = when (status) {
        GiveawayTaskButtonStatus.ACTIVE -> actionText
        GiveawayTaskButtonStatus.PROGRESS -> "Проверяется\n(~60 мин)"
        GiveawayTaskButtonStatus.SUCCESS -> "Выполнено"
    }
    val isActive = status == GiveawayTaskButtonStatus.ACTIVE
    val isSuccess = status == GiveawayTaskButtonStatus.SUCCESS
    // Only ACTIVE gets the CTA gradient. PROGRESS and SUCCESS share the flat opaque background and
    // differ by label and by the reward pill colours.
    val buttonBrush = if (isActive) SummerCtaBrush else SolidColor(appColors.bgOpaque)
    // IntrinsicSize.Min lets the inner pill's fillMaxHeight match the label's height. For example,
    // the two-line PROGRESS label makes the pill just as tall. The button is never shorter than
    // 24dp.
    Row(
        modifier = Modifier
            .height(IntrinsicSize.Min)
            .heightIn(min = 24.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(buttonBrush),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The end padding shrinks from 8dp to 6dp only for SUCCESS.
        Text(
            text = label,
            modifier = Modifier.padding(
                start = 8.dp,
                top = 2.dp,
                end = if (isSuccess) 6.dp else 8.dp,
                bottom = 2.dp,
            ),
            color = if (isActive) appColors.textPrimary else appColors.textSecondary,
            style = text12Medium,
        )
        // The reward pill is dark (textPrimary background with SummerBlue text) unless the status
        // is SUCCESS, when it uses the muted opaque/secondary pair.
        Row(
            modifier = Modifier
                .fillMaxHeight()
                .clip(RoundedCornerShape(8.dp))
                .background(if (isSuccess) appColors.bgOpaque else appColors.textPrimary)
                .padding(start = 8.dp, top = 2.dp, end = 2.dp, bottom = 2.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = rewardText,
                color = if (isSuccess) appColors.textSecondary else SummerBlue,
                style = text12Medium,
            )
            SummerCoin(modifier = Modifier.padding(horizontal = 4.dp).size(16.dp))
        }
    }
}

/**
 * Lays out like the buy-PRO card's inner row, but takes its icon, tint, texts and status from the
 * task. The whole row is the tap target, reporting the task's type and the status resolved when
 * the list was built.
 */
@Composable
private fun RaffleTaskRow(
    task: RaffleTaskUi,
    onActionClick: (GiveawayTaskType, GiveawayTaskButtonStatus) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(appColors.bgTertiary)
            .clickable { onActionClick(task.taskType, task.buttonStatus) }
            .padding(start = 14.dp, top = 16.dp, end = 16.dp, bottom = 16.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            painter = painterResource(task.iconRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = task.iconTint,
        )
        Text(
            text = task.title,
            modifier = Modifier
                .padding(start = 12.dp)
                .weight(1f),
            color = appColors.textPrimary,
            overflow = TextOverflow.Clip,
            maxLines = 3,
            style = text14Medium,
        )
        TaskActionButton(
            status = task.buttonStatus,
            actionText = task.actionText,
            rewardText = task.rewardText,
        )
    }
}

/**
 * Uses only the defaults, so it previews every task in the ACTIVE state.
 */
@Preview
@Composable
private fun RaffleTasksSectionPreview() {
    AppTheme {
        RaffleTasksSection()
    }
}
