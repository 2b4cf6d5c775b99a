package com.telmevik.lagomvpn.settings

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.telmevik.resources.R
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.appColors

/**
 * Each member is a fixed composable lambda held in an object, so each is created once and the same
 * instance is passed on every recomposition.
 */
@Suppress("MagicNumber", "detekt.LongMethod")
object ComposableSingletonsSettingsScreenContent {
    /**
     * Color.Unspecified leaves the drawable's own colours untouched; a null contentDescription
     * marks the icon as decorative for accessibility services.
     */
    internal val `lambda$739839841`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.telegram_icon),
            contentDescription = null,
            tint = Color.Unspecified,
        )
    }

    /**
     * A themed tint recolours the whole icon to graphicPrimary, unlike the Unspecified-tinted
     * icons in this object.
     */
    internal val `lambda$525162048`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_mail),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    internal val `lambda$-849811180`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_support),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    internal val `lambda$564971581`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_translate),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    internal val `lambda$350293788`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_globe_24_dp),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    internal val `lambda$135615995`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_info_24_dp),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    /**
     * A 1.dp Spacer drawn as a divider. Modifier order matters: the paddings come before height
     * and background, so the colour fills only the 1.dp line, inset at the start by spacing11, and
     * never the vertical gaps.
     */
    internal val `lambda$857519147`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.spacing04)
                .padding(start = AppSpacing.spacing11)
                .height(1.dp)
                .background(color = appColors.bgDivider),
        )
    }

    /**
     * Identical to the divider above but a separate instance, so editing one leaves the other
     * unchanged.
     */
    internal val `lambda$428163561`: @Composable LazyItemScope.() -> Unit = {
        Spacer(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.spacing04)
                .padding(start = AppSpacing.spacing11)
                .height(1.dp)
                .background(color = appColors.bgDivider),
        )
    }

    /**
     * The warning, exit and delete icons keep their drawable colours because they use
     * Color.Unspecified rather than the theme tint.
     */
    internal val `lambda$310484255`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_warning_big),
            contentDescription = null,
            tint = Color.Unspecified,
        )
    }

    internal val `lambda$95806462`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_exit_24),
            contentDescription = null,
            tint = Color.Unspecified,
        )
    }

    internal val `lambda$-886092377`: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_delete_24),
            contentDescription = null,
            tint = Color.Unspecified,
        )
    }

    /**
     * Sample state with no-op callbacks and an empty renewalDate. It differs from the next sample
     * only in isPro.
     */
    internal val `lambda$1999606320`: @Composable () -> Unit = {
        SettingsScreenContent(
            displayName = "John Doe",
            displayMail = "user@host.example",
            isPro = true,
            isAuthorized = false,
            isPaidProCancelled = false,
            canCancelSubscription = false,
            renewalDate = "",
            paymentEnabled = true,
            currentLanguageLabel = "\u0420\u0443\u0441\u0441\u043a\u0438\u0439",
            onLanguageClick = {},
            onBackClick = {},
            onRegionClick = {},
        )
    }

    /**
     * Unsubscribed variant of the sample above.
     */
    internal val `lambda$81835751`: @Composable () -> Unit = {
        SettingsScreenContent(
            displayName = "John Doe",
            displayMail = "user@host.example",
            isPro = false,
            isAuthorized = false,
            isPaidProCancelled = false,
            canCancelSubscription = false,
            renewalDate = "",
            paymentEnabled = true,
            currentLanguageLabel = "\u0420\u0443\u0441\u0441\u043a\u0438\u0439",
            onLanguageClick = {},
            onBackClick = {},
            onRegionClick = {},
        )
    }

    /**
     * This is the only sample with isAuthorized and canCancelSubscription both true and a non-empty
     * renewalDate.
     */
    internal val `lambda$405354023`: @Composable () -> Unit = {
        SettingsScreenContent(
            displayName = "John Doe",
            displayMail = "user@host.example",
            isPro = true,
            isAuthorized = true,
            isPaidProCancelled = false,
            canCancelSubscription = true,
            renewalDate = "24.11.25",
            paymentEnabled = true,
            currentLanguageLabel = "\u0420\u0443\u0441\u0441\u043a\u0438\u0439",
            onLanguageClick = {},
            onBackClick = {},
            onRegionClick = {},
        )
    }
}
