/*
 * Builds the Compose UI for failed subscription renewals: a popup card pinned to the top, three
 * full-screen warning screens, their reminder bottom sheets and three success sheets. Each warning
 * screen passes its texts, image and callbacks to CrisisWarningScaffold. The scaffold holds the
 * only local state here, a saved flag that decides whether the reminder sheet is shown; the back
 * arrow sets the flag and the sheet's dismiss lambda clears it. Screen bodies are built from small
 * blocks (title, description, info badge, numbered steps) that emit into the scaffold's scrolling
 * column. Every action is reported upward through callbacks; no code here runs payments or
 * navigation itself.
 */
package com.telmevik.lagomvpn.billing

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.modifiers.debouncedClickable
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12MediumButton
import com.telmevik.lagomvpn.uikit.theme.app.text14Medium
import com.telmevik.lagomvpn.uikit.theme.app.text14Regular
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.lagomvpn.uikit.theme.app.text24Medium
import com.telmevik.resources.R
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Dark fill used by the popup card, the full warning screens and the building-block preview.
 */
private val ScreenBackground = Color(0xFF1A181B)
/**
 * The reminder pair is CrisisInfoBadge's default container and icon-circle colors. The error pair
 * below is internal, so other files in the module can pass the same red variant, as the
 * grace-period screens here do.
 */
private val ReminderBackground = Color(0x1FEB9311)
private val ReminderIconBackground = Color(0xFFEB9311)
internal val ErrorBadgeBackground = Color(0x1FFF5B5B)
internal val ErrorIconBackground = Color(0xFFFF5B5B)
/**
 * Diameter of each numbered step circle. CrisisSteps also derives the connector's start offset,
 * top offset and length from it, so changing this value moves the line together with the circles.
 */
private val StepCircleSize = 32.dp

/**
 * Card pinned under the status bar with two actions. It holds no state and only forwards clicks to
 * the two callbacks.
 */
@Composable
fun PaymentRenewalReminderPopup(
    onUpdatePaymentClick: () -> Unit,
    onDetailsClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // The full-size box aligned TopCenter keeps the card at the top and leaves the rest of the
    // area empty. The caller's modifier applies to this outer box, not to the card.
    Box(
        modifier = modifier
            .fillMaxSize()
            .statusBarsPadding()
            .padding(
                horizontal = AppSpacing.spacing05,
                vertical = AppSpacing.spacing04,
            ),
        contentAlignment = Alignment.TopCenter,
    ) {
        // clip comes before background so the fill follows the 24 dp corners. The inner padding is
        // applied last, so it insets the text and buttons rather than shrinking the fill.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(ScreenBackground)
                .padding(AppSpacing.spacing05),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        ) {
            Text(
                text = "Обновите способ оплаты, чтобы сохранить автопродление и доступ к PRO",
                color = appColors.textSecondary,
                style = text15Regular,
            )

            // Each button is sized by its own single-line label; the row does not share or weight
            // the width between them.
            Row(
                horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
            ) {
                // Filled primary action: the primary text color is used as the fill and the
                // inverse text color as the label.
                PaymentRenewalPopupButton(
                    text = "Обновить способ оплаты",
                    onClick = onUpdatePaymentClick,
                    containerColor = appColors.textPrimary,
                    contentColor = appColors.textInverse,
                    cornerRadius = AppRadius.radius05,
                )
                // Transparent secondary action, drawn with a smaller corner radius token than the
                // primary one.
                PaymentRenewalPopupButton(
                    text = "Подробнее",
                    onClick = onDetailsClick,
                    containerColor = Color.Transparent,
                    contentColor = appColors.textSecondary,
                    cornerRadius = AppRadius.radius04,
                )
            }
        }
    }
}

/**
 * Single-line text button for the popup. The clip is applied before debouncedClickable, so the
 * clickable area is bounded by the same rounded shape the Surface draws. Clicks go through
 * debouncedClickable with a 350 millisecond duration rather than through Surface's own onClick.
 */
@Composable
private fun PaymentRenewalPopupButton(
    text: String,
    onClick: () -> Unit,
    containerColor: Color,
    contentColor: Color,
    cornerRadius: Dp,
    modifier: Modifier = Modifier,
) {
    Surface(
        modifier = modifier
            .clip(RoundedCornerShape(cornerRadius))
            .debouncedClickable(350.toDuration(DurationUnit.MILLISECONDS), onClick = onClick),
        shape = RoundedCornerShape(cornerRadius),
        color = containerColor,
    ) {
        // With maxLines = 1, a label wider than the available space is cut off instead of
        // wrapping. The line height is overridden to 16 sp on top of the button text style.
        Text(
            text = text,
            modifier = Modifier.padding(
                horizontal = AppSpacing.spacing05,
                vertical = AppSpacing.spacing03,
            ),
            color = contentColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            style = text12MediumButton.copy(lineHeight = 16.sp),
        )
    }
}

/**
 * Screen for a failed automatic renewal. The bottom button and the reminder sheet's primary action
 * both lead to onUpdatePaymentClick, and the sheet's secondary action leads to onRemindLaterClick.
 * isLoading only changes the bottom button's label.
 */
@Composable
fun PaymentRenewalWarningScreen(
    onUpdatePaymentClick: () -> Unit,
    onRemindLaterClick: () -> Unit,
    isLoading: Boolean = false,
) {
    // Each sheet action calls dismiss first, which clears the scaffold's flag, and then the screen
    // callback; the sheet therefore leaves composition in the same recomposition that handles the
    // action. onDismissRequest (a swipe or an outside tap) only clears the flag and reports
    // nothing to the caller.
    CrisisWarningScaffold(
        buttonText = "Обновить способ оплаты",
        isLoading = isLoading,
        onPrimaryClick = onUpdatePaymentClick,
        confirmSheet = { dismiss ->
            CrisisReminderSheet(
                title = "Не забудьте обновить способ оплаты",
                description = "Если не обновить способ оплаты — автопродление не сработает и доступ к PRO отключится.",
                primaryText = "Обновить способ оплаты",
                onPrimaryClick = {
                    dismiss()
                    onUpdatePaymentClick()
                },
                secondaryText = "Напомнить позже",
                onSecondaryClick = {
                    dismiss()
                    onRemindLaterClick()
                },
                onDismissRequest = dismiss,
            )
        },
    ) {
        // The body blocks appear in this order. Each block adds its own top padding, so the
        // vertical gaps come from the blocks rather than from the column.
        CrisisTitle("Не удалось продлить подписку")
        CrisisDescription(
            "Мы попытались автоматически списать стоимость вашего тарифа, но не смогли завершить продление подписки. Обновите способ оплаты, чтобы сохранить доступ к PRO.",
        )
        CrisisInfoBadge("Нажав “Обновить способ оплаты” вы перейдете к управлению вашей подпиской.")
        // Three steps make the connector in CrisisSteps two gaps long.
        CrisisSteps(
            listOf(
                "Нажмите кнопку “Обновить способ оплаты”",
                "Откроется страница подтверждения способа оплаты",
                "Подтвердите обновление и следуйте дальнейшим инструкциям на экране",
            ),
        )
    }
}

/**
 * Grace-period screen. The primary action is onPayClick and the secondary action is remind-later.
 * The default card image is replaced by the error card at 140 dp width.
 */
@Composable
fun GracePeriodWarningScreen(
    onPayClick: () -> Unit,
    onRemindLaterClick: () -> Unit,
    isLoading: Boolean = false,
) {
    CrisisWarningScaffold(
        buttonText = "Оплатить подписку",
        isLoading = isLoading,
        onPrimaryClick = onPayClick,
        confirmSheet = { dismiss ->
            CrisisReminderSheet(
                title = "Не потеряйте доступ к PRO",
                description = "Оплатите подписку во время grace period, чтобы сохранить тариф, автопродление и доступ к PRO.",
                primaryText = "Оплатить подписку",
                onPrimaryClick = {
                    dismiss()
                    onPayClick()
                },
                secondaryText = "Напомнить позже",
                onSecondaryClick = {
                    dismiss()
                    onRemindLaterClick()
                },
                onDismissRequest = dismiss,
            )
        },
        image = R.drawable.payment_renewal_card_error,
        imageWidth = 140.dp,
    ) {
        CrisisTitle("Платёж не прошёл")
        CrisisDescription(
            "Мы не смогли списать средства для продления вашей подписки. Постарайтесь успеть до окончания grace period — после этого срока доступ к PRO и часть возможностей тарифа будут отключены. Оплатите подписку, чтобы сохранить доступ к PRO.",
        )
        // Overrides the badge's default reminder colors with the red error pair.
        CrisisInfoBadge(
            text = "У вас осталось 3 дня до отключения автопродления.",
            containerColor = ErrorBadgeBackground,
            iconColor = ErrorIconBackground,
        )
        CrisisSteps(
            listOf(
                "Нажмите кнопку “Оплатить подписку”",
                "Проверьте данные для списания стоимости подписки",
                "Выполните оплату и дождитесь окончания обработки платежа",
            ),
        )
    }
}

/**
 * Screen shown after the grace period ends. Unlike the other two screens, the sheet's secondary
 * action is onSwitchToFreeClick.
 */
@Composable
fun ExpiredGracePeriodWarningScreen(
    onRestoreProClick: () -> Unit,
    onSwitchToFreeClick: () -> Unit,
    isLoading: Boolean = false,
) {
    CrisisWarningScaffold(
        buttonText = "Восстановить PRO",
        isLoading = isLoading,
        onPrimaryClick = onRestoreProClick,
        confirmSheet = { dismiss ->
            CrisisReminderSheet(
                title = "Выберите тариф",
                description = "Можно восстановить PRO прямо сейчас или перейти на бесплатный тариф 5 ГБ.",
                primaryText = "Восстановить PRO",
                onPrimaryClick = {
                    dismiss()
                    onRestoreProClick()
                },
                secondaryText = "Перейти на бесплатный",
                onSecondaryClick = {
                    dismiss()
                    onSwitchToFreeClick()
                },
                onDismissRequest = dismiss,
            )
        },
        image = R.drawable.payment_renewal_card_error,
        imageWidth = 140.dp,
    ) {
        CrisisTitle("Поздравляем, вы перешли на тариф Бесплатный")
        CrisisDescription(
            "Grace period завершён и доступ к PRO отключён. Восстановите PRO, чтобы вернуть доступ сразу после оплаты.",
        )
        // The badge uses the error colors, and no CrisisSteps block follows, so the body ends
        // here.
        CrisisInfoBadge(
            text = "Если PRO не восстановлен, аккаунт продолжит работу на тарифе 5 ГБ.",
            containerColor = ErrorBadgeBackground,
            iconColor = ErrorIconBackground,
        )
    }
}

/**
 * Shared layout: a scrolling column holding the back arrow, the image and the caller's blocks, a
 * bottom button drawn over it, and the reminder sheet. confirmSheet receives a dismiss lambda and
 * is composed only while the flag is set, so anything it remembers is created fresh each time it
 * opens.
 */
@Composable
private fun CrisisWarningScaffold(
    buttonText: String,
    isLoading: Boolean,
    onPrimaryClick: () -> Unit,
    confirmSheet: @Composable (dismiss: () -> Unit) -> Unit,
    image: Int = R.drawable.payment_renewal_card,
    imageWidth: Dp = 166.dp,
    content: @Composable ColumnScope.() -> Unit,
) {
    // rememberSaveable keeps the flag through configuration changes and saved-state restoration,
    // so an open reminder sheet reappears after a rotation.
    var showConfirmSheet by rememberSaveable { mutableStateOf(false) }

    // Box children are drawn in order: the scrolling content, then the button overlaid at the
    // bottom, then the sheet.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(ScreenBackground),
    ) {
        // Modifier order matters here. Status bar padding sits outside the scroll, so content
        // never scrolls beneath the status bar. The 104 dp bottom padding and the navigation bar
        // inset sit inside the scroll, so the last block can scroll clear of the overlaid button.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = AppSpacing.spacing06)
                .padding(bottom = 104.dp)
                .navigationBarsPadding(),
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // The arrow does not navigate. It only sets the flag, which opens the reminder
                // sheet with its two choices.
                IconButton(
                    onClick = { showConfirmSheet = true },
                    modifier = Modifier.size(56.dp),
                ) {
                    // Decorative icon with no content description; the 32 dp glyph is centred
                    // inside the 56 dp touch target.
                    Icon(
                        painter = painterResource(R.drawable.ic_arrow_backward),
                        contentDescription = null,
                        modifier = Modifier.size(32.dp),
                        tint = appColors.textPrimary,
                    )
                }
            }

            // Height is fixed at 120 dp while width comes from imageWidth (166 dp by default, 140
            // dp for the error image). ContentScale.Fit scales the drawable to fit inside that box
            // without changing its aspect ratio.
            Image(
                painter = painterResource(image),
                contentDescription = null,
                modifier = Modifier
                    .padding(top = AppSpacing.spacing03)
                    .size(width = imageWidth, height = 120.dp),
                contentScale = ContentScale.Fit,
            )

            // The caller's blocks are emitted into this ColumnScope below the image.
            content()
        }

        // The button lives outside the scrolling column, so it stays at the bottom while content
        // scrolls. While isLoading is true its label becomes a loading text; onPrimaryClick is
        // passed the same way in both cases.
        LagomButton(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .navigationBarsPadding()
                .padding(AppSpacing.spacing05),
            text = if (isLoading) "Загрузка..." else buttonText,
            onClick = onPrimaryClick,
        )

        // The lambda passed in as dismiss only resets the flag; the sheet disappears on the next
        // recomposition.
        if (showConfirmSheet) {
            confirmSheet {
                showConfirmSheet = false
            }
        }
    }
}

/**
 * Screen heading. Its spacing08 top padding separates it from the image or the block above.
 */
@Composable
internal fun CrisisTitle(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = AppSpacing.spacing08),
        color = appColors.textPrimary,
        style = text24Medium.copy(lineHeight = 30.sp),
    )
}

/**
 * Body paragraph at 15 sp with a 22 sp line height, separated from the title by spacing05.
 */
@Composable
internal fun CrisisDescription(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(top = AppSpacing.spacing05),
        color = appColors.textPrimary,
        style = text15Regular.copy(lineHeight = 22.sp),
    )
}

/**
 * Info row with a 20 dp circle holding the letter "i", followed by wrapping text. It defaults to
 * the reminder colors; callers pass the error pair for the red variant. The outer top padding
 * comes before the clip, so it stays outside the rounded fill, while the later padding insets the
 * contents inside the fill.
 */
@Composable
internal fun CrisisInfoBadge(
    text: String,
    containerColor: Color = ReminderBackground,
    iconColor: Color = ReminderIconBackground,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing08)
            .clip(RoundedCornerShape(AppRadius.radius06))
            .background(containerColor)
            .padding(
                vertical = AppSpacing.spacing05,
                horizontal = AppSpacing.spacing05,
            ),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier = Modifier
                .size(20.dp)
                .clip(CircleShape)
                .background(iconColor),
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = "i",
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
                style = text14Medium.copy(lineHeight = 18.sp),
            )
        }
        Text(
            text = text,
            color = appColors.textPrimary,
            style = text14Regular.copy(lineHeight = 18.sp),
        )
    }
}

/**
 * Numbered vertical list with a line joining the circles. The connector and the rows are siblings
 * in a TopStart box, so the connector is drawn first and the circles, painted in the same
 * surface02 color, cover its ends.
 */
@Composable
internal fun CrisisSteps(steps: List<String>) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing08),
        contentAlignment = Alignment.TopStart,
    ) {
        // Vertical connector running from the first step circle to the last one
        val lineHeight = (AppSpacing.spacing08 + StepCircleSize) * (steps.size - 1)
        // Worked case: the line starts at the first circle's centre, 16 dp down and 15 dp in, so
        // the 2 dp stroke is centred on the 16 dp axis. Consecutive centres are spacing08 + 32 dp
        // apart only while every row is exactly as tall as the circle. With 3 steps, the length is
        // 2 × (spacing08 + 32 dp) and ends at the last centre. One step gives zero length. An
        // empty list makes the multiplier negative, so callers pass at least one step.
        Box(
            modifier = Modifier
                .padding(
                    start = StepCircleSize / 2 - 1.dp,
                    top = StepCircleSize / 2,
                )
                .width(2.dp)
                .height(lineHeight)
                .background(appColors.surface02),
        )

        Column(
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing08),
        ) {
            // Circle labels are 1-based, derived from the list index. The step text takes the
            // remaining width through weight(1f), so long steps wrap instead of widening the row.
            steps.forEachIndexed { index, step ->
                Row(
                    horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing06),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Box(
                        modifier = Modifier
                            .size(StepCircleSize)
                            .clip(CircleShape)
                            .background(appColors.surface02),
                        contentAlignment = Alignment.Center,
                    ) {
                        Text(
                            text = (index + 1).toString(),
                            color = appColors.textPrimary,
                            textAlign = TextAlign.Center,
                            style = text14Medium.copy(lineHeight = 18.sp),
                        )
                    }
                    Text(
                        text = step,
                        modifier = Modifier.weight(1f),
                        color = appColors.textPrimary,
                        style = text15Regular.copy(lineHeight = 20.sp),
                    )
                }
            }
        }
    }
}

/**
 * Reminder sheet wrapper. skipPartiallyExpanded = true makes the sheet open straight to full
 * height. The sheet state is remembered here, and the scaffold composes this only while its flag
 * is set, so each opening starts with a new state.
 */
@Composable
private fun CrisisReminderSheet(
    title: String,
    description: String,
    primaryText: String,
    onPrimaryClick: () -> Unit,
    secondaryText: String,
    onSecondaryClick: () -> Unit,
    onDismissRequest: () -> Unit,
) {
    LagomModalBottomSheet(
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        onDismissRequest = onDismissRequest,
    ) {
        CrisisReminderSheetContent(
            title = title,
            description = description,
            primaryText = primaryText,
            onPrimaryClick = onPrimaryClick,
            secondaryText = secondaryText,
            onSecondaryClick = onSecondaryClick,
        )
    }
}

/**
 * The success sheets differ only in the texts they pass to CrisisSuccessSheet. They hold no state
 * of their own, so the caller decides when each one is shown and removed.
 */
@Composable
fun PaymentRenewalSuccessSheet(onDismissRequest: () -> Unit) {
    CrisisSuccessSheet(
        title = "Способ оплаты обновлен",
        description = "Автопродление и доступ к PRO сохранены. Подписка будет действовать до конца оплаченного периода",
        onDismissRequest = onDismissRequest,
    )
}

@Composable
fun GracePeriodSuccessSheet(onDismissRequest: () -> Unit) {
    CrisisSuccessSheet(
        title = "Подписка оплачена",
        description = "Доступ к PRO сохранён. Подписка будет действовать до конца оплаченного периода.",
        onDismissRequest = onDismissRequest,
    )
}

@Composable
fun ExpiredGracePeriodSuccessSheet(onDismissRequest: () -> Unit) {
    CrisisSuccessSheet(
        title = "PRO восстановлен",
        description = "Доступ к PRO снова активен. Все возможности тарифа доступны сразу после оплаты.",
        onDismissRequest = onDismissRequest,
    )
}

/**
 * The single button is wired to onDismissRequest, so pressing it and dismissing the sheet by swipe
 * or outside tap both report through the same callback.
 */
@Composable
private fun CrisisSuccessSheet(
    title: String,
    description: String,
    onDismissRequest: () -> Unit,
) {
    LagomModalBottomSheet(
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        onDismissRequest = onDismissRequest,
    ) {
        CrisisSuccessSheetContent(
            title = title,
            description = description,
            onButtonClick = onDismissRequest,
        )
    }
}

/**
 * Full-screen previews set heightDp = 844 so the scrolling column and the bottom-aligned button
 * are laid out at a phone-sized height.
 */
@Preview(
    name = "Payment Renewal Warning - error",
    showBackground = true,
    heightDp = 844,
)
@Composable
private fun PaymentRenewalWarningScreenPreview() {
    AppTheme {
        PaymentRenewalWarningScreen(
            onUpdatePaymentClick = { },
            onRemindLaterClick = { },
        )
    }
}

@Preview(
    name = "Payment Renewal Warning - grace period",
    showBackground = true,
    heightDp = 844,
)
@Composable
private fun GracePeriodWarningScreenPreview() {
    AppTheme {
        GracePeriodWarningScreen(
            onPayClick = { },
            onRemindLaterClick = { },
        )
    }
}

@Preview(
    name = "Payment Renewal Warning - expired grace period",
    showBackground = true,
    heightDp = 844,
)
@Composable
private fun ExpiredGracePeriodWarningScreenPreview() {
    AppTheme {
        ExpiredGracePeriodWarningScreen(
            onRestoreProClick = { },
            onSwitchToFreeClick = { },
        )
    }
}

/**
 * The popup is drawn on the preview background; the card paints its own dark fill inside the
 * full-size box.
 */
@Preview(
    name = "Payment Renewal Reminder Popup",
    showBackground = true,
    heightDp = 844,
)
@Composable
private fun PaymentRenewalReminderPopupPreview() {
    AppTheme {
        PaymentRenewalReminderPopup(
            onUpdatePaymentClick = { },
            onDetailsClick = { },
        )
    }
}

/**
 * Blocks are placed directly in a plain column, so each block's own top padding adds to the
 * column's spacedBy gap here.
 */
@Preview(
    name = "Payment Renewal Warning - building blocks",
    showBackground = true,
)
@Composable
private fun CrisisBuildingBlocksPreview() {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(ScreenBackground)
                .padding(AppSpacing.spacing06),
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        ) {
            PaymentRenewalPopupButton(
                text = "Обновить способ оплаты",
                onClick = { },
                containerColor = appColors.textPrimary,
                contentColor = appColors.textInverse,
                cornerRadius = AppRadius.radius05,
            )
            PaymentRenewalPopupButton(
                text = "Подробнее",
                onClick = { },
                containerColor = Color.Transparent,
                contentColor = appColors.textSecondary,
                cornerRadius = AppRadius.radius04,
            )
            CrisisTitle("Не удалось продлить подписку")
            CrisisDescription("Стоимость тарифа не списана. Обновите способ оплаты, чтобы сохранить автопродление и доступ к PRO.")
            CrisisInfoBadge("Нажав “Обновить способ оплаты” вы перейдете к управлению вашей подпиской.")
            CrisisSteps(
                listOf(
                    "Нажмите кнопку “Обновить способ оплаты”",
                    "Откроется страница подтверждения способа оплаты",
                    "Подтвердите обновление и следуйте дальнейшим инструкциям на экране",
                ),
            )
        }
    }
}

/**
 * Sheet contents are placed on PreviewSheetSurface rather than inside LagomModalBottomSheet, so
 * they render statically in the preview without a sheet state.
 */
@Preview(
    name = "Payment Renewal Warning - reminder sheets",
    showBackground = true,
)
@Composable
private fun CrisisReminderSheetsPreview() {
    AppTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        ) {
            PreviewSheetSurface {
                CrisisReminderSheetContent(
                    title = "Не забудьте обновить способ оплаты",
                    description = "Если не обновить способ оплаты — автопродление не сработает и доступ к PRO отключится.",
                    primaryText = "Обновить способ оплаты",
                    onPrimaryClick = { },
                    secondaryText = "Напомнить позже",
                    onSecondaryClick = { },
                )
            }
            PreviewSheetSurface {
                CrisisReminderSheetContent(
                    title = "Не потеряйте доступ к PRO",
                    description = "Оплатите подписку во время grace period, чтобы сохранить тариф, автопродление и доступ к PRO.",
                    primaryText = "Оплатить подписку",
                    onPrimaryClick = { },
                    secondaryText = "Напомнить позже",
                    onSecondaryClick = { },
                )
            }
            PreviewSheetSurface {
                CrisisReminderSheetContent(
                    title = "Выберите тариф",
                    description = "Можно восстановить PRO прямо сейчас или перейти на бесплатный тариф 5 ГБ.",
                    primaryText = "Восстановить PRO",
                    onPrimaryClick = { },
                    secondaryText = "Перейти на бесплатный",
                    onSecondaryClick = { },
                )
            }
        }
    }
}

/**
 * Uses the same static approach for the three success contents, each on its own preview surface.
 */
@Preview(
    name = "Payment Renewal Warning - success sheets",
    showBackground = true,
)
@Composable
private fun CrisisSuccessSheetsPreview() {
    AppTheme {
        Column(
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05),
        ) {
            PreviewSheetSurface {
                CrisisSuccessSheetContent(
                    title = "Способ оплаты обновлён",
                    description = "Автопродление и доступ к PRO сохранены. Подписка будет действовать до конца оплаченного периода.",
                    onButtonClick = { },
                )
            }
            PreviewSheetSurface {
                CrisisSuccessSheetContent(
                    title = "Подписка оплачена",
                    description = "Доступ к PRO сохранён. Подписка будет действовать до конца оплаченного периода.",
                    onButtonClick = { },
                )
            }
            PreviewSheetSurface {
                CrisisSuccessSheetContent(
                    title = "PRO восстановлен",
                    description = "Доступ к PRO снова активен. Все возможности тарифа доступны сразу после оплаты.",
                    onButtonClick = { },
                )
            }
        }
    }
}

/**
 * Emits a title, a description and two buttons as separate children with no container of its own,
 * so the caller's layout decides how they are arranged. PreviewSheetSurface supplies a Column for
 * this in previews.
 */
@Composable
internal fun CrisisReminderSheetContent(
    title: String,
    description: String,
    primaryText: String,
    onPrimaryClick: () -> Unit,
    secondaryText: String,
    onSecondaryClick: () -> Unit,
) {
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing09),
        color = appColors.textPrimary,
        textAlign = TextAlign.Center,
        style = text18Medium.copy(lineHeight = 23.4.sp),
    )
    Text(
        text = description,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing05, bottom = AppSpacing.spacing06),
        color = appColors.textSecondary,
        textAlign = TextAlign.Center,
        style = text15Regular.copy(lineHeight = 20.sp),
    )
    // The primary button uses LagomButton's default colors. The secondary button overrides the
    // fill and text colors with surface02 and textPrimary and sits spacing05 below.
    LagomButton(text = primaryText, textStyle = text14Medium, onClick = onPrimaryClick)
    LagomButton(
        modifier = Modifier.padding(top = AppSpacing.spacing05),
        text = secondaryText,
        color = appColors.surface02,
        textColor = appColors.textPrimary,
        textStyle = text14Medium,
        onClick = onSecondaryClick,
    )
}

/**
 * Same structure as the reminder content, with a success image on top and a single button with a
 * fixed label that calls onButtonClick.
 */
@Composable
internal fun CrisisSuccessSheetContent(
    title: String,
    description: String,
    onButtonClick: () -> Unit,
) {
    // fillMaxWidth followed by wrapContentWidth centres the element horizontally. The top padding,
    // then the 128 dp size, places a 128 dp image below a spacing09 gap.
    Image(
        painter = painterResource(R.drawable.payment_renewal_success),
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .wrapContentWidth(Alignment.CenterHorizontally)
            .padding(top = AppSpacing.spacing09)
            .size(128.dp),
        contentScale = ContentScale.Fit,
    )
    Text(
        text = title,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing09),
        color = appColors.textPrimary,
        textAlign = TextAlign.Center,
        style = text18Medium.copy(lineHeight = 23.4.sp),
    )
    Text(
        text = description,
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = AppSpacing.spacing05, bottom = AppSpacing.spacing06),
        color = appColors.textSecondary,
        textAlign = TextAlign.Center,
        style = text15Regular.copy(lineHeight = 20.sp),
    )
    LagomButton(text = "На главную", textStyle = text14Medium, onClick = onButtonClick)
}

/**
 * Column with rounded top corners and a surface01 fill that hosts sheet contents in previews and
 * supplies the ColumnScope they are emitted into. The horizontal and bottom padding are applied
 * after the clip and background, so they inset the content inside the fill.
 */
@Composable
internal fun PreviewSheetSurface(
    content: @Composable ColumnScope.() -> Unit,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
            .background(appColors.surface01)
            .padding(horizontal = AppSpacing.spacing06)
            .padding(bottom = AppSpacing.spacing06),
    ) {
        content()
    }
}
