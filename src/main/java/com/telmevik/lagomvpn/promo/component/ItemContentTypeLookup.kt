/*
 * Maps a list index to that item's content type through the given function; an out-of-range index
 * throws.
 */
package com.telmevik.lagomvpn.promo.component

class ItemContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
