/*
 * Builds a limited-time tariff offer screen with three parts: a top bar whose close icon appears
 * after a delay, a body showing the offer's tariffs as selectable square cells or as one price
 * block, and a bottom bar with legal links and a continue button. The offer model is rebuilt from
 * the billing view model's options and the experiment variant, and the selected index is state
 * that resets whenever that model changes. Back presses and the close icon open an exit
 * confirmation sheet instead of leaving, and only its decline button runs onCloseClick, after the
 * sheet hides. Continue hands the selected tariff to the billing view model, which picks login or
 * payment navigation. Preview helpers at the end build stub offers.
 */
package com.telmevik.lagomvpn.billing.experiments

import androidx.activity.BackEventCompat
import androidx.activity.compose.BackHandler
import androidx.activity.compose.PredictiveBackHandler
import androidx.compose.animation.animateColorAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavHostController
import com.fenvimex.lagomvpn.domain.BillingViewModel
import com.telmevik.lagomvpn.data.prefs.OnboardingPrefsStore
import com.telmevik.lagomvpn.extensions.isTPlus
import com.telmevik.lagomvpn.navigation.navigateToLogin
import com.telmevik.lagomvpn.navigation.navigateToPayment
import com.telmevik.lagomvpn.uikit.LagomButton
import com.telmevik.lagomvpn.uikit.PrivacyPolicyText
import com.telmevik.lagomvpn.uikit.custom_widgets.LagomModalBottomSheet
import com.telmevik.lagomvpn.uikit.theme.app.AppRadius
import com.telmevik.lagomvpn.uikit.theme.app.AppSpacing
import com.telmevik.lagomvpn.uikit.theme.app.AppTheme
import com.telmevik.lagomvpn.uikit.theme.app.appColors
import com.telmevik.lagomvpn.uikit.theme.app.text12Medium
import com.telmevik.lagomvpn.uikit.theme.app.text12Regular
import com.telmevik.lagomvpn.uikit.theme.app.text15Regular
import com.telmevik.lagomvpn.uikit.theme.app.text16Medium
import com.telmevik.lagomvpn.uikit.theme.app.text18Medium
import com.telmevik.lagomvpn.uikit.theme.app.text40Medium
import com.telmevik.lagomvpn.varioqub.ExperimentManager
import com.telmevik.resources.R
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import kotlin.time.Duration.Companion.milliseconds

/**
 * Screen entry point: owns every piece of mutable state (close visibility, exit sheet, selection)
 * and passes plain values and callbacks down to the stateless top bar, body and bottom bar. The
 * billing view model comes from Koin by default, and the prefs store is injected the same way.
 */
@Composable
fun OneTimeOfferContent(
    navHostController: NavHostController,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
    onPrivacyPolicyClicked: () -> Unit = {},
    onTermsOfUseClicked: () -> Unit = {},
    onRestorePurchase: () -> Unit = {},
    billingViewModel: BillingViewModel = koinViewModel(),
) {
    // Stays false until the launch effect has waited 2000 ms, so the close icon starts hidden and
    // untappable.
    var showClose by remember { mutableStateOf(false) }
    // Drives the exit sheet. While it is true, both back handlers are disabled, so this screen
    // does not consume further back presses while the sheet is open.
    var showExit by remember { mutableStateOf(false) }
    // The same sheet state is shown by the sheet and hidden by startExitCloseAnimation, so the
    // hide animation runs on the sheet the user sees.
    val exitSheetState = rememberModalBottomSheetState()
    val exitScope = rememberCoroutineScope()
    val viewState by billingViewModel.viewState.collectAsState()
    val resources = LocalResources.current
    // Read again on every recomposition, and used as a key below, so a changed variant rebuilds
    // the offer.
    val variant = ExperimentManager.getLimitedNewTariffsVariant()
    val onboardingPrefsStore: OnboardingPrefsStore = koinInject()
    // Recomputed only when the billing options or the variant change. The string lambdas resolve
    // resources through the Resources captured in this composition.
    val offer = remember(viewState.billingOptions, variant) {
        viewState.billingOptions.toLimitedNewTariffsOffer(
            variant,
            { resources.getString(it) },
            { res, arg -> resources.getString(res, arg) },
        )
    }
    // Keyed on the offer, so a rebuilt offer drops the user's pick and starts again from that
    // offer's initialSelectedItemIndex.
    var selectedItemIndex by remember(offer) {
        mutableIntStateOf(offer.initialSelectedItemIndex)
    }
    // Matches on each item's own index field, not its list position. If nothing matches it falls
    // back to the first item, and it is null only when the offer has no items, in which case
    // continue does nothing.
    val selectedItem = offer.items.firstOrNull { it.index == selectedItemIndex } ?: offer.items.firstOrNull()

    // Only ever opens the sheet. A press while it is already open changes nothing.
    val handleBackPress = {
        if (!showExit) showExit = true
    }

    // ─── Back-handler ───
    if (isTPlus()) {
        // On API 33 and later the predictive gesture is awaited until its progress flow completes.
        // A cancelled swipe throws CancellationException, and the early return means the sheet
        // opens only for a committed back gesture.
        PredictiveBackHandler(enabled = !showExit) { progress: Flow<BackEventCompat> ->
            try {
                progress.collect { }
            } catch (_: CancellationException) {
                return@PredictiveBackHandler
            }
            handleBackPress()
        }
    } else {
        // Before API 33 a plain back press opens the exit sheet straight away.
        BackHandler(enabled = !showExit) {
            handleBackPress()
        }
    }

    // Keyed on Unit, so it runs once each time the screen enters composition. It marks the offer
    // as shown, reports the appearance with the variant's raw value, and then reveals the close
    // icon after 2 s. If the screen leaves composition before then, the delay is cancelled and
    // showClose is never set.
    LaunchedEffect(Unit) {
        onboardingPrefsStore.markLimitedNewTariffsOfferShown()
        billingViewModel.limitedOfferwallAppear(variant.raw)
        delay(2000L.milliseconds)
        showClose = true
    }

    // Hides the sheet in the remembered scope and calls onFinish from invokeOnCompletion. That
    // callback fires when the job ends normally or by cancellation, so onFinish runs even if the
    // hide animation is interrupted.
    fun startExitCloseAnimation(onFinish: () -> Unit) {
        exitScope.launch {
            exitSheetState.hide()
        }.invokeOnCompletion {
            onFinish()
        }
    }

    // Does nothing when there is no selected item or it has no tariffId. Otherwise it logs the tap
    // first and then lets the view model choose between payment and login. A null provider leads
    // to no navigation, and login is opened with postPaywall = true.
    val onContinueClickAction: () -> Unit = {
        selectedItem?.tariffId?.let { productId ->
            billingViewModel.limitedOfferwallPurchaseButtonTap()
            // isUserLoggedIn is evaluated at tap time, not when the screen is composed.
            billingViewModel.onContinueClickedOneTimeOffer(
                onNavigateToPayment = { provider ->
                    provider?.let { navHostController.navigateToPayment(productId, it.providerType) }
                },
                onNavigateToLogin = { navHostController.navigateToLogin(postPaywall = true) },
                isUserLoggedIn = billingViewModel.isAuthenticated(),
            )
        }
    }

    // Only the body takes weight(1f), so the top and bottom bars keep their own height and the
    // body fills whatever space is left.
    Column(
        modifier = modifier
            .fillMaxSize()
            .background(appColors.bgPrimary),
    ) {
        // The close icon opens the exit sheet just as back does; it does not close the screen
        // directly.
        OfferTopBar(showClose, { showExit = true }, Modifier.fillMaxWidth())
        NewTariffsOfferBody(
            offer = offer,
            selectedItemIndex = selectedItemIndex,
            onSelect = { selectedItemIndex = it },
            modifier = Modifier.weight(1f),
        )
        OfferBottomBar(
            onPrivacyPolicyClicked = onPrivacyPolicyClicked,
            onTermsOfUseClicked = onTermsOfUseClicked,
            onRestorePurchase = onRestorePurchase,
            onContinueClick = onContinueClickAction,
            modifier = Modifier.fillMaxWidth(),
        )
    }

    // The sheet is in composition only while showExit is true.
    if (showExit) {
        LagomModalBottomSheet(
            exitSheetState,
            {
                // The sheet's dismiss callback clears the flag, which removes the sheet from
                // composition.
                showExit = false
            },
        ) {
            // The title comes from the offer, so it follows the offer's target; the message and
            // buttons below use fixed strings.
            Text(
                text = stringResource(offer.exitConfirmationTitleRes),
                modifier = Modifier.padding(bottom = AppSpacing.spacing05),
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
                style = text18Medium.copy(lineHeight = 23.4.sp)
            )
            Text(
                text = stringResource(R.string.one_day_offer_exit_confirmation_message),
                modifier = Modifier.padding(
                    start = AppSpacing.spacing06,
                    end = AppSpacing.spacing06,
                    bottom = AppSpacing.spacing06
                ),
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
                style = text15Regular
            )
            // Stay on the offer: this only clears the flag and does not go through
            // startExitCloseAnimation.
            LagomButton(
                Modifier.padding(bottom = 12.dp),
                text = stringResource(R.string.one_day_offer_exit_back_button),
                color = appColors.bgAccent
            ) {
                showExit = false
            }
            // Leave the offer: the sheet is hidden first, and the screen's close callback runs
            // only after that hide job has finished.
            LagomButton(
                text = stringResource(R.string.one_day_offer_exit_decline_button),
                color = appColors.bgOpaque,
                textColor = appColors.textPrimary
            ) {
                startExitCloseAnimation(onCloseClick)
            }
        }
    }
}

/**
 * Fixed height of 216 dp (186 + 30). The background image fills that box edge to edge, and the
 * discount tag sits top-centre below the status bar, pulled up by 20 dp.
 */
@Composable
private fun OfferTopBar(
    showClose: Boolean,
    onCloseClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Box(modifier = modifier.height(186.dp + 30.dp)) {
        Image(
            painter = painterResource(R.drawable.top_app_bar_sunray),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.FillWidth
        )

        DiscountImage(Modifier.align(Alignment.TopCenter).statusBarsPadding().offset(y = (-20).dp))

        // Made invisible with alpha and disabled instead of being left out, so the icon keeps its
        // place and cannot be tapped while hidden. A null indication means a tap shows no ripple.
        Icon(
            painter = painterResource(R.drawable.ic_close_12_dp),
            contentDescription = "Close",
            modifier = Modifier
                .align(Alignment.TopStart)
                .statusBarsPadding()
                .padding(start = AppSpacing.spacing05, top = AppSpacing.spacing05)
                .alpha(if (showClose) 1f else 0f)
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = showClose
                ) { onCloseClick() },
            tint = appColors.textSecondary
        )
    }
}

/**
 * Stacks the urgency line, the consent text with terms, privacy and restore links, and the
 * continue button. navigationBarsPadding keeps the column above the system navigation bar.
 */
@Composable
private fun OfferBottomBar(
    onPrivacyPolicyClicked: () -> Unit,
    onTermsOfUseClicked: () -> Unit,
    onRestorePurchase: () -> Unit,
    onContinueClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .navigationBarsPadding()
            .padding(AppSpacing.spacing06),
    ) {
        Text(
            text = stringResource(R.string.one_day_offer_experiment_urgency),
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = AppSpacing.spacing06),
            color = appColors.textAccent,
            textAlign = TextAlign.Center,
            style = text16Medium
        )
        PrivacyPolicyText(
            modifier = Modifier.padding(vertical = AppSpacing.spacing06),
            agreementTextRes = R.string.legal_offer_purchase_consent,
            termsLabel = stringResource(R.string.legal_link_terms),
            policyLabel = stringResource(R.string.legal_link_privacy),
            restoreLabel = stringResource(R.string.legal_link_restore),
            onTermsOfUseClicked = onTermsOfUseClicked,
            onPrivacyPolicyClicked = onPrivacyPolicyClicked,
            onRestorePurchase = onRestorePurchase,
        )
        LagomButton(
            text = stringResource(R.string.button_continue),
            color = appColors.bgAccent,
            modifier = Modifier.padding(vertical = AppSpacing.spacing05),
            onClick = onContinueClick
        )
    }
}

/**
 * The title and subtitle are always shown. After them comes either one row holding every item, or
 * a single price block for the selected item. The single block uses the same lookup and first-item
 * fallback as the screen, and it is left out when there are no items.
 */
@Composable
private fun NewTariffsOfferBody(
    offer: LimitedNewTariffsOfferUi,
    selectedItemIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyColumn(
        modifier = modifier.fillMaxSize(),
        contentPadding = PaddingValues(
            start = AppSpacing.spacing06,
            top = AppSpacing.spacing06,
            end = AppSpacing.spacing06,
            bottom = AppSpacing.spacing08
        ),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing05)
    ) {
        item {
            Text(
                text = stringResource(R.string.limited_offer_title),
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
                style = text18Medium
            )
        }
        item {
            Text(
                text = stringResource(R.string.limited_offer_subtitle),
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
                style = text15Regular
            )
        }
        // The offer model decides the layout. Square mode shows every item, while single mode
        // shows only the selected one.
        if (offer.useSquareItems) {
            item {
                LimitedTariffSquareItemsRow(
                    items = offer.items,
                    selectedItemIndex = selectedItemIndex,
                    onSelect = onSelect,
                )
            }
        } else {
            (offer.items.firstOrNull { it.index == selectedItemIndex } ?: offer.items.firstOrNull())
                ?.let { selectedItem ->
                    item { SingleTariffPriceBlock(selectedItem) }
                }
        }
    }
}

/**
 * Each cell gets weight(1f), so the cells share the row's width equally. A tap reports the item's
 * index field, the same key the screen uses to find the selection.
 */
@Composable
private fun LimitedTariffSquareItemsRow(
    items: List<LimitedTariffItemUi>,
    selectedItemIndex: Int,
    onSelect: (Int) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
    ) {
        items.forEach { item ->
            SquareTariffCell(
                item = item,
                isSelected = selectedItemIndex == item.index,
                onClick = { onSelect(item.index) },
                modifier = Modifier.weight(1f),
            )
        }
    }
}

/**
 * A fixed 132 dp cell. The border colour animates between the selected and the divider colour.
 * Clipping comes before the border and the click area, so both follow the rounded shape.
 */
@Composable
private fun SquareTariffCell(
    item: LimitedTariffItemUi,
    isSelected: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val shape = RoundedCornerShape(AppRadius.radius06)
    val borderColor by animateColorAsState(
        targetValue = if (isSelected) appColors.strokePrimary else appColors.bgDivider,
        label = "square_cell_border",
    )
    Surface(
        modifier = modifier
            .height(132.dp)
            .clip(shape)
            .border(2.dp, borderColor, shape)
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null,
                onClick = onClick,
            ),
        shape = shape,
        color = appColors.bgOpaque,
        contentColor = appColors.textPrimary,
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(AppSpacing.spacing05),
            verticalArrangement = Arrangement.SpaceBetween,
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = stringResource(item.periodTitleRes),
                    modifier = Modifier.weight(1f),
                    color = appColors.textSecondary,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = text12Medium,
                )
                // A 16 dp circle that turns to the accent colour and shows a 6 dp check mark only
                // while the cell is selected.
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(RoundedCornerShape(AppRadius.radiusFull))
                        .background(if (isSelected) appColors.bgAccent else appColors.bgOpaque),
                    contentAlignment = Alignment.Center,
                ) {
                    if (isSelected) {
                        Image(
                            painter = painterResource(R.drawable.ic_check_mark_8dp),
                            contentDescription = null,
                            modifier = Modifier.size(6.dp),
                        )
                    }
                }
            }
            Column(
                modifier = Modifier.padding(top = AppSpacing.spacing03),
                verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing02),
            ) {
                Text(
                    text = item.originalPrice,
                    color = appColors.textSecondary,
                    textDecoration = TextDecoration.LineThrough,
                    maxLines = 1,
                    style = text12Medium,
                )
                Text(
                    text = item.discountedPrice,
                    color = appColors.textPrimary,
                    maxLines = 1,
                    style = text18Medium.copy(lineHeight = 23.4.sp),
                )
                // A blank recurring price hides this line. The first stub passes an empty string,
                // so its cell shows only the struck-through and discounted prices.
                if (item.discountedRecurringPrice.isNotBlank()) {
                    Text(
                        text = item.discountedRecurringPrice,
                        color = appColors.textSecondary,
                        maxLines = 1,
                        style = text12Regular,
                    )
                }
            }
        }
    }
}

/**
 * Shows the struck-through original price with its period, the discounted price with its period in
 * the large 40 sp style, and then the daily price note, all centred.
 */
@Composable
private fun SingleTariffPriceBlock(
    item: LimitedTariffItemUi,
    modifier: Modifier = Modifier,
) {
    Column(
        modifier = modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing03),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(AppSpacing.spacing02),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = item.originalPriceWithPeriod,
                color = appColors.textSecondary,
                textDecoration = TextDecoration.LineThrough,
                textAlign = TextAlign.Center,
                style = text16Medium,
            )
            Text(
                text = item.discountedPriceWithPeriod,
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
                style = text40Medium,
            )
        }
        Text(
            text = item.dailyPriceNote,
            color = appColors.textSecondary,
            textAlign = TextAlign.Center,
            style = text16Medium,
        )
    }
}

/**
 * The tag takes 70% of the available width, scales to fit, and is tilted by −4 degrees.
 */
@Composable
private fun DiscountImage(modifier: Modifier = Modifier) {
    Image(
        painter = painterResource(R.drawable.limited_offer_tag),
        contentDescription = null,
        modifier = modifier
            .fillMaxWidth(0.7f)
            .rotate(-4f),
        contentScale = ContentScale.Fit,
    )
}

/**
 * Reproduces the screen's column layout without the view model, navigation, back handling or exit
 * sheet. The close icon is shown at once and every callback is empty.
 */
@Composable
private fun OfferScreenPreview(
    offer: LimitedNewTariffsOfferUi,
    selectedItemIndex: Int,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(appColors.bgPrimary),
    ) {
        OfferTopBar(showClose = true, onCloseClick = {}, modifier = Modifier.fillMaxWidth())
        NewTariffsOfferBody(
            offer = offer,
            selectedItemIndex = selectedItemIndex,
            onSelect = {},
            modifier = Modifier.weight(1f),
        )
        OfferBottomBar(
            onPrivacyPolicyClicked = {},
            onTermsOfUseClicked = {},
            onRestorePurchase = {},
            onContinueClick = {},
            modifier = Modifier.fillMaxWidth(),
        )
    }
}

/**
 * All three stubs shown as squares, with the item whose index is 0 selected.
 */
@LagomPreview
@Composable
private fun PreviewAllSquare() {
    AppTheme {
        OfferScreenPreview(
            offer = stubAllItems.toSquareOffer(initialSelectedItemIndex = 0),
            selectedItemIndex = 0,
        )
    }
}

/**
 * displayIndex and selectedItemIndex are both 2, so the body's lookup finds the single item by its
 * index field instead of using the fallback.
 */
@LagomPreview
@Composable
private fun PreviewSingleYear() {
    AppTheme {
        OfferScreenPreview(
            offer = stubYearItem.toSingleOffer(
                initialSelectedItemIndex = 2,
                displayIndex = 2,
            ),
            selectedItemIndex = 2,
        )
    }
}

@LagomPreview
@Composable
private fun PreviewSingleQuarter() {
    AppTheme {
        OfferScreenPreview(
            offer = stubQuarterItem.toSingleOffer(
                initialSelectedItemIndex = 1,
                displayIndex = 1,
            ),
            selectedItemIndex = 1,
        )
    }
}

@LagomPreview
@Composable
private fun PreviewSingleMonth() {
    AppTheme {
        OfferScreenPreview(
            offer = stubMonthItem.toSingleOffer(
                initialSelectedItemIndex = 0,
                displayIndex = 0,
            ),
            selectedItemIndex = 0,
        )
    }
}

/**
 * Draws the exit sheet's contents in a plain padded column with the surface01 background, so each
 * title can be previewed without a bottom sheet.
 */
@Composable
private fun ExitSheetPreview(titleRes: Int) {
    AppTheme {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(appColors.surface01)
                .padding(AppSpacing.spacing06),
        ) {
            Text(
                text = stringResource(titleRes),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppSpacing.spacing05),
                color = appColors.textPrimary,
                textAlign = TextAlign.Center,
                style = text18Medium.copy(lineHeight = 23.4.sp),
            )
            Text(
                text = stringResource(R.string.one_day_offer_exit_confirmation_message),
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(bottom = AppSpacing.spacing06),
                color = appColors.textSecondary,
                textAlign = TextAlign.Center,
                style = text15Regular,
            )
            LagomButton(
                text = stringResource(R.string.one_day_offer_exit_back_button),
                modifier = Modifier.padding(bottom = AppSpacing.spacing05),
                color = appColors.bgAccent,
                onClick = {},
            )
            LagomButton(
                text = stringResource(R.string.one_day_offer_exit_decline_button),
                color = appColors.bgOpaque,
                textColor = appColors.textPrimary,
                onClick = {},
            )
        }
    }
}

/**
 * One preview for each exit title resource; all four share the same message and buttons.
 */
@LagomPreview
@Composable
private fun PreviewExitSheetAll() {
    ExitSheetPreview(R.string.limited_offer_exit_title_all)
}

@LagomPreview
@Composable
private fun PreviewExitSheetYear() {
    ExitSheetPreview(R.string.limited_offer_exit_title_year)
}

@LagomPreview
@Composable
private fun PreviewExitSheetQuarter() {
    ExitSheetPreview(R.string.limited_offer_exit_title_quarter)
}

@LagomPreview
@Composable
private fun PreviewExitSheetMonth() {
    ExitSheetPreview(R.string.limited_offer_exit_title_month)
}

/**
 * Every stub gets the tariff id "stub-<index>" and a fixed discount of 10. The arguments are
 * passed by position, so they depend on the constructor's parameter order.
 */
private fun stubItem(
    index: Int,
    periodTitleRes: Int,
    originalPrice: String,
    discountedPrice: String,
    recurringPrice: String,
    originalWithPeriod: String,
    discountedWithPeriod: String,
    dailyNote: String,
): LimitedTariffItemUi = LimitedTariffItemUi(
    index,
    "stub-$index",
    periodTitleRes,
    10,
    originalPrice,
    discountedPrice,
    recurringPrice,
    originalWithPeriod,
    discountedWithPeriod,
    dailyNote,
)

/**
 * Item indices 0–2 match the list positions. The recurring prices follow the discounted totals:
 * 583 / 3 ≈ 194 a month, and 1 555 / 12 ≈ 129.6, rounded to 130. The daily notes follow too, for
 * example 260 / 30 ≈ 8.7, which is under 9.
 */
private val stubAllItems = listOf(
    stubItem(
        0,
        R.string.month_1_title,
        "289 ₽",
        "260 ₽",
        "",
        "289 ₽ в месяц",
        "260 ₽ в месяц",
        "Это меньше 9 ₽ в день",
    ),
    stubItem(
        1,
        R.string.month_3_title,
        "648 ₽",
        "583 ₽",
        "194 ₽ в месяц",
        "648 ₽ за 3 месяца",
        "583 ₽ за 3 месяца",
        "Это меньше 6 ₽ в день",
    ),
    stubItem(
        2,
        R.string.month_12_title,
        "1 728 ₽",
        "1 555 ₽",
        "130 ₽ в месяц",
        "1 728 ₽ в год",
        "1 555 ₽ в год",
        "Это меньше 4 ₽ в день",
    ),
)

/**
 * These are picked by list position, so reordering stubAllItems changes which stub each single
 * preview shows.
 */
private val stubYearItem = stubAllItems[2]
private val stubQuarterItem = stubAllItems[1]
private val stubMonthItem = stubAllItems[0]

/** The preview offer over every stub, in squares, as the ALL target shows it. */
private fun List<LimitedTariffItemUi>.toSquareOffer(initialSelectedItemIndex: Int) = LimitedNewTariffsOfferUi(
    targetTitleRes = LimitedNewTariffsTarget.ALL.titleRes,
    useSquareItems = true,
    totalDiscountPercent = first().totalDiscountPercent,
    items = this,
    initialSelectedItemIndex = initialSelectedItemIndex,
    exitConfirmationTitleRes = LimitedNewTariffsTarget.ALL.exitTitleRes,
)

/** The preview offer of one period, its item at [displayIndex], titled as its period's target. */
private fun LimitedTariffItemUi.toSingleOffer(initialSelectedItemIndex: Int, displayIndex: Int): LimitedNewTariffsOfferUi {
    // Takes the first non-ALL target whose appliesTo accepts the item's period title. Skipping ALL
    // means a single offer never gets the ALL titles, and first throws NoSuchElementException if
    // no target matches.
    val target = LimitedNewTariffsTarget.entries.first { it != LimitedNewTariffsTarget.ALL && it.appliesTo(periodTitleRes) }
    // The copy is given displayIndex so that its index field equals the selection the preview
    // passes in.
    return LimitedNewTariffsOfferUi(
        targetTitleRes = target.titleRes,
        useSquareItems = false,
        totalDiscountPercent = totalDiscountPercent,
        items = listOf(copy(index = displayIndex)),
        initialSelectedItemIndex = initialSelectedItemIndex,
        exitConfirmationTitleRes = target.exitTitleRes,
    )
}
