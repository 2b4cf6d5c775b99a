package com.telmevik.lagomvpn.onboarding.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.resources.R

@Composable
fun OrDivider() {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Both dividers have equal weight, so they split the width left after the label and the
        // label stays centered between two lines of the same length.
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = getAppColors().surface02,
        )
        // The horizontal padding keeps a 16 dp gap between the label and each line.
        Text(
            text = stringResource(R.string.login_or),
            modifier = Modifier.padding(horizontal = 16.dp),
            color = Color.Gray,
            fontSize = 14.sp,
        )
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = getAppColors().surface02,
        )
    }
}

@Composable
@Preview(showBackground = false)
private fun AuthMethodsAllButtonsPreview() {
    AppTheme {
        // Every availability flag is true and loading is off, so the preview shows all sign-in
        // buttons. The callbacks do nothing.
        AuthMethodsContent(
            isWeb3Available = true,
            onSignInWithEmail = {},
            onSignInWithGoogle = {},
            onSignInWithApple = {},
            onSignInWithWallet = {},
            isLoading = false,
            isStandaloneWeb3AuthAvailable = true,
            isAppleSignInAvailable = true,
        )
    }
}
