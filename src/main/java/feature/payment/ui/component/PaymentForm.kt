/*
 * Shows the payment page in a Compose-hosted WebView and turns its navigation into callbacks. A
 * WebViewClient, remembered per payment URL, reports finished pages, payment returns and non-web
 * or wallet redirects. The factory builds a WebView with its cache, history and cookies cleared,
 * and the update block reattaches the current client and loads the URL.
 */
package feature.payment.ui.component

import android.content.Context
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView

import feature.payment.data.model.PaymentData

@Composable
fun PaymentForm(
    modifier: Modifier = Modifier,
    paymentData: PaymentData,
    onStart: () -> Unit,
    onPaymentReturn: (success: Boolean, invoiceId: String) -> Unit,
    onExternalRedirect: (Uri) -> Unit
) {
    val paymentUrl = paymentData.paymentUrl

    val webViewClient = remember(paymentUrl) {
        object : WebViewClient() {
            /**
             * Runs on every finished page, redirects included, so onStart can fire more than once.
             */
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                onStart()
            }

            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                request?.url?.let { uri ->
                    val url = uri.toString()

                    // 1. Возврат из собственного return_url
                    if (url.contains("payment_return")) {
                        // The invoice_id query parameter wins; otherwise the stored id is used, or
                        // an empty string when that is null. Both return paths pass false as the
                        // success flag.
                        val invoiceId = Uri.parse(url).getQueryParameter("invoice_id")
                            ?: paymentData.invoiceId.orEmpty()
                        onPaymentReturn(false, invoiceId)
                        return true
                    }

                    // 2. Возврат из Moneta
                    if (uri.host?.contains("moneta.ru") == true &&
                        uri.path?.startsWith("/operation/") == true
                    ) {
                        onPaymentReturn(false, paymentData.invoiceId.orEmpty())
                        return true
                    }

                    // 3. Перехват внешнего перехода (например, MIR Pay)
                    if (uri.scheme != "https" && uri.scheme != "http") {
                        // Any scheme other than http or https, including a missing one, is handed
                        // to the caller instead of being loaded.
                        onExternalRedirect(uri)
                        return true
                    }

                    if (uri.host?.contains("pay.mironline.ru") == true) {
                        onExternalRedirect(uri)
                        return true
                    }
                }

                return false
            }
        }
    }

    val factory = remember(webViewClient) {
        { context: Context ->
            WebView(context).apply {
                // Each new WebView starts with no cache or history, and LOAD_NO_CACHE keeps later
                // loads from reading the cache.
                clearCache(true)
                clearHistory()
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                this.webViewClient = webViewClient
                webChromeClient = WebChromeClient()
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                settings.cacheMode = WebSettings.LOAD_NO_CACHE

                // CookieManager is shared across the app, so this clears cookies for every WebView
                // in the process, and flush then persists the removal.
                CookieManager.getInstance().removeAllCookies(null)
                CookieManager.getInstance().flush()
            }
        }
    }

    val update = remember(paymentData) {
        { webView: WebView ->
            webView.webViewClient = webViewClient
            webView.loadUrl(paymentData.paymentUrl)
        }
    }

    AndroidView(
        modifier = modifier,
        factory = factory,
        update = update
    )
}
