/*
 * Holds fixed composable lambdas for the settings screen: 24 dp icons, indented 1 dp divider lines
 * for lazy lists, and sample SettingsScreenContent calls with fixed data. Each is an object
 * property, so its lambda is built once and reused on every recomposition. Every icon passes a
 * null contentDescription, so accessibility services treat it as decorative. Some icons keep their
 * drawable's own colors and others are tinted with appColors.graphicPrimary.
 */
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

@Suppress("MagicNumber", "detekt.LongMethod")
object ComposableSingletonsSettingsScreenContent {
    /**
     * Color.Unspecified turns tinting off, so the drawable keeps its own colors. The
     * cancel-subscription, logout and delete-account icons do the same.
     */
    internal val telegramIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.telegram_icon),
            contentDescription = null,
            tint = Color.Unspecified,
        )
    }

    /**
     * Tinted with appColors.graphicPrimary, so it draws in a single theme color whatever colors
     * the drawable holds. The support, language, region and about icons follow the same pattern.
     */
    internal val mailIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_mail),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    /**
     * Same size and tint as mailIcon, with only the drawable changed.
     */
    internal val supportIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_support),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    /**
     * Same size and tint as mailIcon, using the translate drawable.
     */
    internal val languageIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_translate),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    /**
     * Modifier.size fixes the icon at 24 dp, so it lines up with the others whatever size the
     * globe drawable declares.
     */
    internal val regionIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_globe_24_dp),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    /**
     * Tinted like the other theme icons, using the info drawable.
     */
    internal val aboutAppIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_info_24_dp),
            contentDescription = null,
            tint = appColors.graphicPrimary,
        )
    }

    /**
     * Modifier order matters here. Vertical padding comes before height, so the 1 dp line gets
     * spacing04 of blank space above and below. The start padding indents it by spacing11.
     * Background comes last, so only the 1 dp strip is filled with bgDivider, not the padding
     * around it.
     */
    internal val dividerBeforeFaqItem: @Composable LazyItemScope.() -> Unit = {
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
     * Its modifier chain matches dividerBeforeFaqItem step for step, so the two lines look the
     * same.
     */
    internal val dividerAfterFaqItem: @Composable LazyItemScope.() -> Unit = {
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
     * Drawn untinted, like telegramIcon, so the warning drawable shows its own colors.
     */
    internal val cancelSubscriptionIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_warning_big),
            contentDescription = null,
            tint = Color.Unspecified,
        )
    }

    /**
     * Untinted, keeping the exit drawable's own colors.
     */
    internal val logoutIcon: @Composable () -> Unit = {
        Icon(
            modifier = Modifier.size(24.dp),
            painter = painterResource(R.drawable.ic_exit_24),
            contentDescription = null,
            tint = Color.Unspecified,
        )
    }

    /**
     * Untinted, keeping the delete drawable's own colors.
     */
    internal val deleteAccountIcon: @Composable () -> Unit = {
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
    internal val proGuestPreview: @Composable () -> Unit = {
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
     * As in every sample here, paymentEnabled is true and isPaidProCancelled is false, so none of
     * them passes a cancelled paid plan or disabled payments.
     */
    internal val freeGuestPreview: @Composable () -> Unit = {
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
    internal val proAuthorizedPreview: @Composable () -> Unit = {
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
