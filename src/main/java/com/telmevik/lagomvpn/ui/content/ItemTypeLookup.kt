/*
 * Maps an index to the type function's result for that item; invalid indexes throw.
 */
package com.telmevik.lagomvpn.ui.content

class ItemTypeLookup(
    private val items: List<*>,
    private val type: (Any?) -> Any?
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        type.invoke(items[index])
}
