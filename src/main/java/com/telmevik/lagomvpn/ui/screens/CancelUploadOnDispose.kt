/*
 * Compose disposable-effect result that cancels the view model's upload when the effect leaves
 * composition.
 */
package com.telmevik.lagomvpn.ui.screens

import androidx.compose.runtime.DisposableEffectResult
import com.telmevik.lagomvpn.main.MainViewModel

internal class CancelUploadOnDispose(
    private val vm: MainViewModel
) : DisposableEffectResult {
    override fun dispose() {
        // Отменяем загрузку при уходе с экрана
        vm.cancelUpload()
    }
}
