/*
 * Runs one payment attempt for the given tariff and provider. It starts the payment, then draws
 * the payment form, a loading spinner and an error snackbar from the view model's state. One-time
 * actions from the view model lead to login or success. When the form returns, the user either
 * cancels and the screen closes, or the invoice status is checked. External links open in another
 * app, and when none can handle them a bottom sheet with a support option appears and a metric is
 * logged.
 */
package feature.payment.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.telmevik.lagomvpn.analytics.domain.usecases.MainMetricsUseCase
import feature.payment.ui.component.AppNotFoundModalBottomSheet
import feature.payment.ui.component.PaymentForm
import feature.payment.ui.mvi.PaymentAction
import org.koin.compose.koinInject
import org.koin.compose.viewmodel.koinViewModel

@Composable
fun PaymentScreen(
    tariffId: String,
    providerId: String,
    vm: PaymentViewModel = koinViewModel(),
    mainMetricsUseCase: MainMetricsUseCase = koinInject(),
    onNavigateToLogin: (Boolean) -> Unit,
    onOpenSupport: () -> Unit,
    onPaymentSuccess: () -> Unit,
    onClose: () -> Unit,
) {
    val context = LocalContext.current
    // Collection pauses while the lifecycle is below STARTED, so state updates are only observed
    // while the screen is visible.
    val state by vm.viewState.collectAsStateWithLifecycle()

    // Held only with remember, so the sheet resets to hidden if this composable leaves
    // composition.
    var requiredAppSheetState by remember { mutableStateOf(false) }

    // Инициализация платежа при появлении экрана
    LaunchedEffect(tariffId, providerId) {
        // Keyed on both ids, so changing either one restarts this effect: the payment is started
        // again and the appearance metric is logged again.
        vm.initPayment(tariffId, providerId)
        mainMetricsUseCase.webViewAppear(providerId)
    }

    // Обработка одноразовых действий
    LaunchedEffect(Unit) {
        // Keyed on Unit, so collection starts once and runs for as long as the screen stays in
        // composition.
        vm.actions.collect { action ->
            when (action) {
                is PaymentAction.NavigateToLogin -> onNavigateToLogin(action.postPaid)
                PaymentAction.Success -> onPaymentSuccess()
                is PaymentAction.Error -> {}
            }
        }
    }

    Box(
        modifier = Modifier.fillMaxSize().imePadding(),
        contentAlignment = Alignment.Center,
    ) {
        // Форма оплаты
        state.paymentData?.let { paymentData ->
            PaymentForm(
                modifier = Modifier.fillMaxSize(),
                paymentData = paymentData,
                onStart = { vm.onFormDisplayed() },
                onPaymentReturn = { isCancelled, invoiceId ->
                    if (isCancelled) {
                        // The view model hears of the cancel before the caller closes the screen.
                        // The invoice id is used only on the non-cancelled path.
                        vm.onPaymentCancelled()
                        onClose()
                    } else vm.checkPaymentStatus(invoiceId)
                },
                onExternalRedirect = { uri ->
                    context.openExternalResource(uri) {
                        // Runs only when no app handled the link and the host did not match the
                        // special-case fallback.
                        requiredAppSheetState = true
                        mainMetricsUseCase.issuePaymentBankSheetAppear()
                    }
                }
            )
        }

        // Индикатор загрузки
        if (state.isLoading) {
            CircularProgressIndicator(
                modifier = Modifier.size(56.dp),
                color = MaterialTheme.colorScheme.primary,
                strokeWidth = 5.dp
            )
        }

        // Показ ошибки
        state.errorMessage?.let { error ->
            Snackbar(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .padding(16.dp),
                action = {
                    TextButton(onClick = onClose, content = ComposableSingletonsPaymentScreenKt.closeButtonLabel)
                }
            ) {
                Text(error)
            }
        }
    }

    // Sits outside the Box, so the sheet does not depend on paymentData. Dismissing it clears the
    // flag, which lets a later failed redirect show it again.
    AppNotFoundModalBottomSheet(
        isVisible = requiredAppSheetState,
        onDismissRequest = { requiredAppSheetState = false },
        openSupport = onOpenSupport
    )
}

// Открывает ссылку во внешнем приложении; для Mir Pay без установленного приложения ведёт на страницу загрузки
private fun Context.openExternalResource(uri: Uri, onError: () -> Unit = {}) {
    // Implicit intent with no target component, so the system picks the handler from the URI
    // alone.
    val intent = Intent().apply {
        data = uri
        action = Intent.ACTION_VIEW
    }
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        if (uri.host?.contains("pay.mironline.ru") == true) {
            openExternalResource(Uri.parse("https://mirpayonline.ru/prilozhenie-mir-pay/"))
        } else {
            onError()
        }
    }
}
