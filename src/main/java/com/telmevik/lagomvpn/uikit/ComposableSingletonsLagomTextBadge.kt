/*
 * Holds ready-made composable lambdas that each render one LagomTextBadge variant. Four cover
 * sizes M and S, with and without a leading people icon. Two more set custom colors for a warning
 * and a success look. The warning one uses the same orange for its container, its text and its
 * icon, but the container color's alpha byte is 0x33 (51 of 255, about 20% opacity), while text
 * and icon are fully opaque.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import com.telmevik.resources.R

internal object ComposableSingletonsLagomTextBadge {

    //region composable
    internal val sizeMBadgeWithIcon: @Composable (() -> Unit) = {

        LagomTextBadge(
            text = "Size M badge",
            leadingIcon = painterResource(id = R.drawable.ic_people),
            size = LagomTextBadgeSize.M
        )

    }
    //endregion

    //region composable
    internal val sizeSBadgeWithIcon: @Composable (() -> Unit) = {
        LagomTextBadge(
            text = "Size S badge",
            leadingIcon = painterResource(id = R.drawable.ic_people),
            size = LagomTextBadgeSize.S
        )
    }
    //endregion

    //region composable
    internal val sizeMBadge: @Composable (() -> Unit) = {
        LagomTextBadge(
            text = "Size M badge",
            size = LagomTextBadgeSize.M
        )
    }
    //endregion

    //region composable
    internal val sizeSBadge: @Composable (() -> Unit) = {
        LagomTextBadge(
            text = "Size S badge",
            size = LagomTextBadgeSize.S
        )
    }
    //endregion

    //region composable
    internal val warningBadge: @Composable (() -> Unit) = {
        LagomTextBadge(
            text = "Warning badge",
            leadingIcon = painterResource(id = R.drawable.ic_people),
            size = LagomTextBadgeSize.M,
            containerColor = Color(0x33FF9800),
            contentColor = Color(0xFFFF9800),
            iconTint = Color(0xFFFF9800)
        )
    }
    //endregion

    //region composable
    internal val successBadge: @Composable (() -> Unit) = {
        LagomTextBadge(
            text = "Success badge",
            leadingIcon = painterResource(id = R.drawable.ic_people),
            size = LagomTextBadgeSize.M,
            containerColor = Color(0x335CAF50),
            contentColor = Color(0xFF81C784),
            iconTint = Color(0xFF81C784)
        )
    }
    //endregion

}
