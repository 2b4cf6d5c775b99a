/*
 * Stores the composable lambdas of the raffle rules screen as top-level values: a rotated back
 * icon, the title of a lazy list item, and a preview that draws RaffleRulesScreenContent with a
 * back handler that does nothing.
 */
package com.telmevik.lagomvpn.promo.component

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.res.vectorResource
import com.telmevik.lagomvpn.promo.RaffleRulesDates
import com.telmevik.lagomvpn.promo.RaffleSchedule
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.resources.R

/**
 * Turns the back arrow a quarter turn clockwise, and reads its content description from a string
 * resource rather than a literal.
 */
val rulesBackIcon: @Composable () -> Unit = {
    Icon(
        imageVector = ImageVector.vectorResource(R.drawable.ic_arrow_back),
        contentDescription = stringResource(R.string.back),
        modifier = Modifier.rotate(90f)
    )
}

/**
 * The LazyItemScope receiver means this runs only as item content inside a lazy list; the title is
 * a literal, not a resource.
 */
val rulesTitleItem: @Composable LazyItemScope.() -> Unit = {
    Text(
        text = "Краткие правила акции",
        color = appColors.textPrimary,
        style = text16Medium
    )
}

/**
 * Draws the rules screen with the dates from RaffleSchedule.getSpringRulesDates and an empty back
 * callback.
 */
val rulesPreview: @Composable () -> Unit = {
    RaffleRulesScreenContent(
        dates = RaffleSchedule.getSpringRulesDates(),
        onBackClick = {}
    )
}
