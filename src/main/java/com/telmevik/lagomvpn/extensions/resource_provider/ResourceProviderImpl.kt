/*
 * Implements ResourceProvider by passing each lookup straight to the supplied Android Context.
 */
package com.telmevik.lagomvpn.extensions.resource_provider

import android.content.Context

class ResourceProviderImpl(
    private val context: Context
) : ResourceProvider {
    override fun getString(res: Int): String =
        context.getString(res)

    override fun getString(res: Int, vararg formatArgs: Any): String =
        context.getString(res, *formatArgs)

    /**
     * Quantity only selects the plural form, so a count shown in the text must also be passed in
     * formatArgs.
     */
    override fun getQuantityString(res: Int, quantity: Int, vararg formatArgs: Any): String =
        context.resources.getQuantityString(res, quantity, *formatArgs)
}
