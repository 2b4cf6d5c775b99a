/*
 * Holds one shared composable lambda that renders the close button's text within a row scope.
 */
package feature.payment.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object ComposableSingletonsPaymentScreenKt {

  val closeButtonLabel: @Composable RowScope.() -> Unit = {
    Text(text = "Закрыть")
  }
}
