/*
 * Holds the display data for one raffle task row: the icon, its texts, the task type and the
 * button status. The tint defaults to Color.Unspecified, which keeps the icon's own colors.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.ui.graphics.Color

import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskButtonStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskType

internal data class RaffleTaskUi(
    val iconRes: Int,
    val title: String,
    val actionText: String,
    val rewardText: String,
    val taskType: GiveawayTaskType,
    val buttonStatus: GiveawayTaskButtonStatus,
    val iconTint: Color = Color.Unspecified,
)
