package com.telmevik.lagomvpn.promo.component

import kotlin.jvm.functions.Function1

class ItemKeyProvider(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * index must be a valid index into items, else this throws.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
