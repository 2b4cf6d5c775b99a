package com.telmevik.lagomvpn.promo.component

import kotlin.jvm.functions.Function1

class ItemContentTypeProvider(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>
) : Function1<Int, Any?> {
    /**
     * index must be a valid index into items, else this throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
