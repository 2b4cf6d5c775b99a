/*
 * Returns null for every item, whatever the item's value.
 */
package com.telmevik.lagomvpn.ui.content

object DefaultItemContentType : (Any) -> Nothing? {
    override fun invoke(it: Any): Nothing? = null
}
