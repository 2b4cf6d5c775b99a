package com.telmevik.lagomvpn.uikit

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

/** Maps the pager's settled virtual page to a real banner and reports it as shown. */
internal class PromoBannerPageCollector(
    private val banners: List<PromoBannerItem>,
    private val currentOnBannerShown: State<((PromoBannerItem) -> Unit)?>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        // Unlike %, mod never yields a negative index. Example: page 4999 with 3 banners is banner
        // 1.
        val realItem = banners.getOrNull(value.mod(banners.size))
        if (realItem != null) {
            currentOnBannerShown.value?.invoke(realItem)
        }
    }
}
