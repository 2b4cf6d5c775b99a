/*
 * Maps a list index to that item's key through the given key function.
 */
package com.telmevik.lagomvpn.promo.component

class ItemKeyLookup(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = key(items[index])
}
