/*
 * Supplies the enter and exit animations for navigation between screens. Going forward, the new
 * screen fades in while scaling up from 96% over 220 ms, and the old screen fades out over 90 ms.
 * Going back, the popped screen shrinks to 90% around its center while fading out over 220 ms, and
 * the screen below appears at once. Each call builds a new transition value.
 */
package com.telmevik.lagomvpn.uikit

import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.FastOutLinearInEasing
import androidx.compose.animation.core.LinearOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.ui.graphics.TransformOrigin

object NavTransitions {

    /**
     * All durations are in milliseconds, the unit tween takes.
     */
    private const val ENTER_DURATION = 220
    /**
     * The exit is shorter than the enter, so the outgoing fade is done when the incoming one is
     * about 41% through (90 / 220).
     */
    private const val EXIT_DURATION = 90
    private const val POP_DURATION = 220

    /** Incoming screen entering */
    fun enterTransition(): EnterTransition =
        fadeIn(tween(ENTER_DURATION, easing = LinearOutSlowInEasing)) +
                scaleIn(
                    tween(ENTER_DURATION, easing = LinearOutSlowInEasing),
                    initialScale = 0.96f
                )

    /** Outgoing screen exiting */
    fun exitTransition(): ExitTransition =
        fadeOut(tween(EXIT_DURATION, easing = FastOutLinearInEasing))

    /**
     * Previous screen returning (because next popped).
     * No animation.
     */
    fun popEnterTransition(): EnterTransition = EnterTransition.None

    /**
     * Current screen popping off.
     */
    fun popExitTransition(): ExitTransition =
        scaleOut(
            tween(POP_DURATION, easing = FastOutLinearInEasing),
            targetScale = 0.90f,
            transformOrigin = TransformOrigin(0.5f, 0.5f)
        ) + fadeOut(tween(POP_DURATION, easing = FastOutLinearInEasing))

}
