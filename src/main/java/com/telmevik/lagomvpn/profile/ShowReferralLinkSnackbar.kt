/*
 * Shows a short snackbar confirming that the referral link was copied, with a share action. The
 * message and label come from resources before the snackbar is shown. Only when the user taps the
 * action does the code log analytics and open the system share chooser with the link.
 */
package com.telmevik.lagomvpn.profile

import android.content.Context
import android.content.Intent

import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.SnackbarResult
import androidx.compose.runtime.State

import com.telmevik.lagomvpn.profile.useCases.ProfileMetricsUseCase
import com.telmevik.lagomvpn.uikit.showCustomSnackbar

import com.telmevik.resources.R

internal suspend fun showReferralLinkSnackbar(
    snackbarHostState: SnackbarHostState,
    context: Context,
    profileAnalytics: ProfileMetricsUseCase,
    profileState: State<ProfileState>,
) {
    val copiedMessage = context.getString(R.string.snackbar_referral_link_copied)
    val shareAction = context.getString(R.string.button_share)

    when (
        snackbarHostState.showCustomSnackbar(
            message = copiedMessage,
            actionLabel = shareAction,
            duration = SnackbarDuration.Short,
        )
    ) {
        SnackbarResult.Dismissed -> Unit

        SnackbarResult.ActionPerformed -> {
            profileAnalytics.logShareButtonTap()
            val shareIntent =
                Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    // The link is read from the state when the user taps, so it holds the current
                    // ProfileState value, not the value from when the snackbar appeared.
                    putExtra(Intent.EXTRA_TEXT, profileState.value.referralLink)
                }
            // The chooser lets the user pick which app to share to, under the same share label.
            context.startActivity(
                Intent.createChooser(shareIntent, context.getString(R.string.button_share)),
            )
        }
    }
}
