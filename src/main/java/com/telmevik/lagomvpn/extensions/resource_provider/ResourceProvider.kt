/*
 * Abstracts string lookup by resource ID, with formatted and plural-aware variants, behind an
 * interface.
 */
package com.telmevik.lagomvpn.extensions.resource_provider

interface ResourceProvider {
    fun getString(res: Int): String
    fun getString(res: Int, vararg formatArgs: Any): String
    fun getQuantityString(res: Int, quantity: Int, vararg formatArgs: Any): String
}
