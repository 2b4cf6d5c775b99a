/*
 * Connects the raffle view model to the raffle UI: it collects the view state, reports page
 * lifecycle and "appear" events to the view model, and turns each task button press into an
 * outside action before reporting the click. The outside actions are opening the store page or
 * channel URL, asking for notification permission, sharing a link, or opening the billing sheet.
 * Appear callbacks run in LaunchedEffects keyed on state flags, so they fire when those flags
 * change and not on every recomposition. The billing sheet's visibility is a saveable local flag
 * that only the paywall gate sets and that sheet dismissal clears. A null slug reaches the view
 * model as an empty string.
 */
package com.telmevik.lagomvpn.promo

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import androidx.navigation.NavHostController
import com.telmevik.lagomvpn.billing.BillingBottomSheet
import com.telmevik.lagomvpn.billing.rememberPaywallGate
import com.telmevik.lagomvpn.models.Environment
import com.telmevik.lagomvpn.navigation.navigateToPrivacyPolicy
import com.telmevik.lagomvpn.promo.component.RaffleInfoBottomSheet
import com.telmevik.lagomvpn.promo.component.RaffleScreenContent
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskButtonStatus
import com.telmevik.lagomvpn.promo.usecases.GiveawayTaskType
import com.telmevik.lagomvpn.util.network.openUrl
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel
import org.koin.core.parameter.parametersOf

/**
 * Raffle screen wrapper that connects to ViewModel and handles business logic
 */
@Composable
fun RaffleScreen(
    navController: NavHostController,
    slug: String? = null,
    viewModel: RaffleViewModel = koinViewModel { parametersOf(slug ?: "") },
) {
    // This is the State holder itself, so lambdas that read state.value see the latest value when
    // they run, not a copy taken at composition.
    val state = viewModel.viewState.collectAsState()
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    val environment = koinInject<Environment>()
    val infoBottomSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // rememberSaveable keeps the billing sheet open across configuration changes.
    var showBillingSheet by rememberSaveable { mutableStateOf(false) }
    val paywallGate = rememberPaywallGate()

    // The task is reported as clicked whatever the permission result is
    val notificationPermissionLauncher =
        rememberLauncherForActivityResult(
            ActivityResultContracts.RequestPermission(),
        ) {
            // ACTIVE is passed because the launcher is started only from the ACTIVE PUSH branch
            // below.
            viewModel.onTaskClick(
                GiveawayTaskType.PUSH,
                GiveawayTaskButtonStatus.ACTIVE,
            )
        }

    // Keyed on Unit, so onPageAppear runs once when the screen enters composition and onPageClose
    // runs once when it leaves.
    DisposableEffect(Unit) {
        viewModel.onPageAppear()
        onDispose {
            viewModel.onPageClose()
        }
    }

    // Keyed on the owner, so a new owner swaps the observer and never leaves two registered.
    // Adding it to an already resumed lifecycle delivers ON_RESUME at once, so onScreenResume also
    // runs on entry.
    DisposableEffect(lifecycleOwner) {
        val observer =
            LifecycleEventObserver { _, event ->
                if (event == Lifecycle.Event.ON_RESUME) {
                    viewModel.onScreenResume()
                }
            }

        lifecycleOwner.lifecycle.addObserver(observer)

        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
        }
    }

    // Restarts when any of the three flags changes and fires only when all are false. For example,
    // isInitialLoad going from true to false, with no participation and an open raffle, gives one
    // call.
    LaunchedEffect(
        state.value.hasParticipated,
        state.value.isRaffleFinished,
        state.value.isInitialLoad,
    ) {
        if (!state.value.hasParticipated &&
            !state.value.isRaffleFinished &&
            !state.value.isInitialLoad
        ) {
            viewModel.onPromoFullscreenAppear()
        }
    }

    // Fires when the flag turns true, or on first composition if it is already true; turning false
    // does nothing.
    LaunchedEffect(state.value.isRaffleFinished) {
        if (state.value.isRaffleFinished) {
            viewModel.onEndscreenAppear()
        }
    }

    // Reports each time the sheet becomes visible, not when it hides.
    LaunchedEffect(state.value.isInfoBottomSheetVisible) {
        if (state.value.isInfoBottomSheetVisible) {
            viewModel.onInfoBottomSheetAppear()
        }
    }

    // Create callbacks for UI component
    RaffleScreenContent(
        state.value,
        {
            // The close event is reported only for users who have not participated, but navigation
            // happens either way.
            if (!state.value.hasParticipated) {
                viewModel.onFullscreenCloseClick()
            }
            navController.navigate("main_screen") {
                // Inclusive pop with launchSingleTop keeps the raffle off the back stack and
                // avoids stacking a second main_screen.
                popUpTo(0) {
                    inclusive = true
                }
                launchSingleTop = true
            }
        },
        viewModel::onParticipateClick,
        viewModel::onInfoClick,
        viewModel::onDetailsClick,
        viewModel::onGiftGuaranteeAppear,
        viewModel::onTaskBuyProAppear,
        viewModel::onStreakClaimClick,
        { type, buttonStatus ->
            when {
                // Non-ACTIVE buttons skip every side effect and only report the click with their
                // status.
                buttonStatus != GiveawayTaskButtonStatus.ACTIVE -> {
                    viewModel.onTaskClick(type, buttonStatus)
                }
                type == GiveawayTaskType.REVIEW -> {
                    openUrl(context, environment.playStoreLink)
                    viewModel.onTaskClick(type, buttonStatus)
                }
                type == GiveawayTaskType.PUSH -> {
                    // Below Android 13 this permission is not requested at runtime, so the click
                    // is reported directly. On 13 and above without a grant, the launcher reports
                    // it after the dialog.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        ContextCompat.checkSelfPermission(
                            context,
                            Manifest.permission.POST_NOTIFICATIONS
                        ) != PackageManager.PERMISSION_GRANTED
                    ) {
                        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
                    } else {
                        viewModel.onTaskClick(type, buttonStatus)
                    }
                }
                type == GiveawayTaskType.SUBSCRIBE -> {
                    openUrl(context, environment.baseTgChannelUrl)
                    viewModel.onTaskClick(type, buttonStatus)
                }
                type == GiveawayTaskType.INVITE -> {

                    // A null or blank referral link falls back to the store link, e.g. "  " gives
                    // playStoreLink.
                    val link = state.value.referralLink?.takeIf {
                        it.isNotBlank()
                    } ?: environment.playStoreLink

                    // copies the link to the user's clipboard
                    val clipboard = context.getSystemService(
                        Context.CLIPBOARD_SERVICE
                    ) as? ClipboardManager
                    // The service is cast with as?, so if it is not a ClipboardManager the copy is
                    // skipped and sharing still goes ahead.
                    val clip = ClipData.newPlainText(
                        "referral_link",
                        link
                    )
                    clipboard?.setPrimaryClip(
                        clip
                    )
                    // Share dialog for the link.
                    val sendIntent = Intent(Intent.ACTION_SEND).apply {
                        this.type = "text/plain"
                        putExtra(
                            Intent.EXTRA_TEXT,
                            link
                        )
                    }

                    // A null chooser title leaves the system chooser's default heading.
                    context.startActivity(
                        Intent.createChooser(
                            sendIntent,
                            null
                        )
                    )

                    viewModel.onTaskClick(
                        type,
                        buttonStatus
                    )
                }
                type == GiveawayTaskType.BUY_PRO -> {
                    viewModel.onTaskClick(type, buttonStatus)

                    // The paywall opens unless the user has Pro paid after the raffle began, so
                    // Pro bought before the raffle still opens it. The !showBillingSheet check
                    // blocks a second request while the sheet is open.
                    if (!state.value.hasProSubscription || !state.value.isProPaidAfterRaffleStart) {
                        if (!showBillingSheet) {
                            // The sheet appears only if the gate runs this lambda.
                            paywallGate.request {
                                showBillingSheet = true
                            }
                        }
                    } else {
                        // Calls the same callback as closing the billing sheet, so the view model
                        // handles this path as a finished billing attempt.
                        viewModel.onBuyProBillingDismissed()
                    }
                }
                else -> {
                    viewModel.onTaskClick(type, buttonStatus)
                }
            }
        },
        {
            // The tap is reported before navigating.
            viewModel.onRulesButtonTap()
            navController.navigate("raffle_rules_screen")
        },
    )

    // Visibility comes from view model state, so dismissal must go back through the view model to
    // hide the sheet.
    RaffleInfoBottomSheet(
        isVisible = state.value.isInfoBottomSheetVisible,
        sheetState = infoBottomSheetState,
        onDismiss = { viewModel.onInfoBottomSheetDismiss() },
    )

    if (showBillingSheet) {
        // Created inside the if, so each opening gets a new, fully expanded sheet state.
        val billingSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

        // Dismissal both hides the sheet locally and notifies the view model; the placementId is a
        // fixed string for this entry point.
        BillingBottomSheet(
            sheetState = billingSheetState,
            onDismissRequest = {
                showBillingSheet = false
                viewModel.onBuyProBillingDismissed()
            },
            onPrivacyPolicyClicked = {
                navController.navigateToPrivacyPolicy()
            },
            navHostController = navController,
            placementId = "MainScreen_offerwall_button_tap",
        )
    }
}
