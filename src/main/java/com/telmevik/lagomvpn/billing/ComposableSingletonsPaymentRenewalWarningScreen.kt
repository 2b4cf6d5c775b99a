/*
 * Holds Compose lambdas stored as top-level values: three content blocks for the payment-crisis
 * screens and a set of preview bodies. Each crisis block adds, in order, a badge, a title, a
 * description and then either a list of steps or a tariff comparison. These blocks have a
 * ColumnScope receiver, so the caller supplies the column that stacks them. The preview lambdas
 * call the warning screens, the popup and the sheet contents with empty callbacks. The sheet
 * previews are composed in pairs, each inside its own PreviewSheetSurface.
 */
package com.telmevik.lagomvpn.billing

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.telmevik.lagomvpn.billing.components.TariffComparisonBox
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.getAppColors
import com.telmevik.resources.R

/**
 * Content for when the old payment service has stopped working. The badge keeps its default
 * colours. The steps say the card check charges and refunds 1 ruble, that the subscription terms
 * stay the same, and that PRO access ends if the payment method is not updated.
 */
internal val renewalCrisisContent: @Composable ColumnScope.() -> Unit = {
    CrisisInfoBadge(
        text = "Сохраните автопродление подписки",
    )

    CrisisTitle(
        text = "Обновите способ оплаты",
    )

    CrisisDescription(
        text = "Прежний платёжный сервис больше не работает. Обновите способ оплаты, " +
            "чтобы сохранить автопродление и доступ к PRO.",
    )

    CrisisSteps(
        steps = listOf(
            "Это бесплатно. Спишем и вернем 1 ₽ для проверки карты.",
            "Условия подписки не изменятся.",
            "Если не обновить способ оплаты — автопродление не сработает и доступ к PRO отключится.",
        ),
    )
}

/**
 * Content for the seven-day grace period after a failed renewal charge. The same badge text and
 * step texts appear again in graceStepsColumnPreview, so any wording change has to be made in both
 * places.
 */
internal val expiredCrisisContent: @Composable ColumnScope.() -> Unit = {
    CrisisInfoBadge(
        text = "Доступ к PRO сохранён на 7 дней",
    )

    CrisisTitle(
        text = "Оплатите подписку",
    )

    CrisisDescription(
        text = "Не удалось списать платёж за продление. Мы сохранили доступ к PRO на 7 дней, " +
            "чтобы вы успели оплатить подписку.",
    )

    CrisisSteps(
        steps = listOf(
            "Рекуррентный платёж не прошёл.",
            "У вас есть 7 дней grace period с доступом к PRO.",
            "Оплатите подписку, чтобы сохранить тариф и автопродление.",
        ),
    )
}

/**
 * This is the only block that passes containerColor and iconColor to the badge, switching it to
 * the error colours. The steps list is replaced by TariffComparisonBox, which gets spacing08 above
 * it.
 */
internal val disabledCrisisContent: @Composable ColumnScope.() -> Unit = {
    CrisisInfoBadge(
        text = "Доступ к PRO отключен",
        containerColor = ErrorBadgeBackground,
        iconColor = ErrorIconBackground,
    )

    CrisisTitle(
        text = "Доступ к PRO закончился",
    )

    CrisisDescription(
        text = "Grace period завершился. Восстановите PRO, чтобы вернуть все возможности, " +
            "или перейдите на бесплатный тариф 5 ГБ.",
    )

    TariffComparisonBox(
        modifier = Modifier.padding(top = AppSpacing.spacing08),
    )
}

/**
 * Shows the close icon alone at 20 dp with the graphicSecondary tint. Its contentDescription is
 * null, so accessibility services pass over it.
 */
internal val closeIconPreview: @Composable () -> Unit = {
    Icon(
        painter = painterResource(R.drawable.ic_close_12_dp),
        contentDescription = null,
        modifier = Modifier.size(20.dp),
        tint = getAppColors().graphicSecondary,
    )
}

/**
 * The screen previews pass empty lambdas for every callback, so tapping a button in the preview
 * does nothing.
 */
internal val paymentRenewalWarningScreenPreview: @Composable () -> Unit = {
    PaymentRenewalWarningScreen(
        onUpdatePaymentClick = {},
        onRemindLaterClick = {},
    )
}

internal val gracePeriodWarningScreenPreview: @Composable () -> Unit = {
    GracePeriodWarningScreen(
        onPayClick = {},
        onRemindLaterClick = {},
    )
}

internal val expiredGracePeriodWarningScreenPreview: @Composable () -> Unit = {
    ExpiredGracePeriodWarningScreen(
        onRestoreProClick = {},
        onSwitchToFreeClick = {},
    )
}

internal val paymentRenewalReminderPopupPreview: @Composable () -> Unit = {
    PaymentRenewalReminderPopup(
        onUpdatePaymentClick = {},
        onDetailsClick = {},
    )
}

/**
 * The column fills the width, has spacing06 padding on every side and starts at the top-left. The
 * badge therefore sits directly above the steps, with no title or description between them.
 */
internal val graceStepsColumnPreview: @Composable () -> Unit = {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(all = AppSpacing.spacing06),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        CrisisInfoBadge(
            text = "Доступ к PRO сохранён на 7 дней",
        )

        CrisisSteps(
            steps = listOf(
                "Рекуррентный платёж не прошёл.",
                "У вас есть 7 дней grace period с доступом к PRO.",
                "Оплатите подписку, чтобы сохранить тариф и автопродление.",
            ),
        )
    }
}

/**
 * Because of the ColumnScope receiver, this can only be invoked where a column scope is available,
 * as inside sheetSurfacesPreview. The primary action updates the payment method and the secondary
 * action postpones the reminder.
 */
internal val reminderSheetPreview: @Composable ColumnScope.() -> Unit = {
    CrisisReminderSheetContent(
        title = "Не забудьте обновить способ оплаты",
        description = "Если не обновить способ оплаты — автопродление не сработает и доступ к PRO отключится.",
        primaryText = "Обновить способ оплаты",
        onPrimaryClick = {},
        secondaryText = "Напомнить позже",
        onSecondaryClick = {},
    )
}

/**
 * Uses the same sheet layout as the reminder sheet, but offers a choice of tariff: the primary
 * button restores PRO and the secondary button moves the user to the free 5 GB tariff.
 */
internal val tariffSheetPreview: @Composable ColumnScope.() -> Unit = {
    CrisisReminderSheetContent(
        title = "Выберите тариф",
        description = "Можно восстановить PRO прямо сейчас или перейти на бесплатный тариф 5 ГБ.",
        primaryText = "Восстановить PRO",
        onPrimaryClick = {},
        secondaryText = "Перейти на бесплатный",
        onSecondaryClick = {},
    )
}

/**
 * Stacks both sheet variants with spacing06 between them. Each variant is wrapped in its own
 * PreviewSheetSurface, so they render as two separate sheets.
 */
internal val sheetSurfacesPreview: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        horizontalAlignment = Alignment.Start,
    ) {
        PreviewSheetSurface {
            reminderSheetPreview()
        }
        PreviewSheetSurface {
            tariffSheetPreview()
        }
    }
}

/**
 * Shows the success sheet after the payment method is updated. Unlike the reminder sheets, it
 * takes a single button callback.
 */
internal val successSheetPreview: @Composable ColumnScope.() -> Unit = {
    CrisisSuccessSheetContent(
        title = "Способ оплаты обновлен",
        description = "Автопродление и доступ к PRO сохранены. Подписка будет действовать до конца оплаченного периода",
        onButtonClick = {},
    )
}

internal val restoredSheetPreview: @Composable ColumnScope.() -> Unit = {
    CrisisSuccessSheetContent(
        title = "PRO восстановлен",
        description = "Доступ к PRO снова активен. Все возможности тарифа доступны сразу после оплаты.",
        onButtonClick = {},
    )
}

/**
 * Follows the same pairing pattern as sheetSurfacesPreview, placing the payment-updated sheet
 * above the PRO-restored sheet.
 */
internal val successSheetsPreview: @Composable () -> Unit = {
    Column(
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
        horizontalAlignment = Alignment.Start,
    ) {
        PreviewSheetSurface {
            successSheetPreview()
        }
        PreviewSheetSurface {
            restoredSheetPreview()
        }
    }
}
