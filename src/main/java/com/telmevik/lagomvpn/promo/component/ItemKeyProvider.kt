package com.telmevik.lagomvpn.promo.component

import kotlin.jvm.functions.Function1

class ItemKeyProvider(
    private val key: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * p1 must be a valid index into items, else this throws.
     */
    override fun invoke(p1: Int): Any? = key(items[p1])
}
