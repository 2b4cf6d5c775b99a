package com.telmevik.lagomvpn.onboarding.ui

import android.util.Log
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telmevik.lagomvpn.onboarding.viewmodel.EmailInputState
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.resources.R

// Logo row with an optional close or support button.
@Composable
fun LoginHeader(
    emailInputState: EmailInputState,
    isMandatoryLoginCohort: Boolean,
    onSupportClick: () -> Unit,
    onSkipClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Only start, end and top are padded; there is no bottom padding.
    Row(
        modifier =
            modifier
                .fillMaxWidth()
                .padding(
                    start = AppSpacing.spacing09,
                    end = AppSpacing.spacing09,
                    top = AppSpacing.spacing06,

                    ),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Image(
            painter = painterResource(id = R.drawable.lagom_logo),
            contentDescription = "Logo",
            modifier = Modifier.size(width = 78.dp, height = 24.dp),
        )

        // if post paywall, profile share, or email only, we should show an X stating close
        val canClose = emailInputState.postPaywall || emailInputState.profileShare || emailInputState.emailOnly
        // if mandatory login cohort or post paid, we should show client support icon
        val shouldShowSupport = emailInputState.postPaid || isMandatoryLoginCohort
        // One button slot serves both roles, so it appears if either condition holds.
        val shouldShowButton = canClose || shouldShowSupport
        // This runs on every recomposition, not just once per screen.
        Log.d(
            "LoginHeader",
            "postPaywall=${emailInputState.postPaywall}, profileShare=${emailInputState.profileShare}, emailOnly=${emailInputState.emailOnly}, postPaid=${emailInputState.postPaid}, canClose=$canClose, shouldShowSupport=$shouldShowSupport, shouldShowButton=$shouldShowButton"
        )
        // With no button, the row has one child, and SpaceBetween leaves the logo at the start.
        if (shouldShowButton) {
            IconButton(
                onClick = {
                    when {
                        // Close wins over support: when canClose and shouldShowSupport are both
                        // true, the tap skips, and the support action is never offered.
                        canClose -> onSkipClick()
                        else -> onSupportClick()
                    }
                },
                modifier = Modifier
                    .size(40.dp)
                    .clip(CircleShape)
                    .background(
                        appColors.bgBottomSheet,
                    ),
            ) {
                // This must use the same canClose test as onClick, so the icon always matches the
                // action the tap performs.
                val icon = when {
                    canClose -> painterResource(R.drawable.ic_close_12_dp)
                    else -> painterResource(R.drawable.ic_support)
                }
                // The spoken label follows the same canClose rule as the icon, so accessibility
                // services announce the real action.
                val contentDescription = when {
                    canClose -> "Close"
                    else -> "Support"
                }
                Icon(
                    painter = icon,
                    contentDescription = contentDescription,
                    modifier = Modifier.size(24.dp),
                    tint = appColors.textPrimary,
                )
            }
        }
    }
}
