/*
 * Maps an index to keyFactory's result for the item there; invalid indexes throw.
 */
package com.telmevik.lagomvpn.ui.content

class ItemKeyLookup(
    private val items: List<*>,
    private val keyFactory: (Any?) -> Any
) : (Int) -> Any {
    override fun invoke(index: Int): Any =
        keyFactory.invoke(items[index])
}
