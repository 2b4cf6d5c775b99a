/*
 * Wraps a context so that resources and assets come from the localized context, while every other
 * call still reaches the base context.
 */
package com.telmevik.lagomvpn.billing

import android.content.Context
import android.content.ContextWrapper
import android.content.res.AssetManager
import android.content.res.Resources

internal class ActivityPreservingLocalizedContext(
    base: Context,
    private val localized: Context,
) : ContextWrapper(base) {
    override fun getResources(): Resources = localized.resources

    override fun getAssets(): AssetManager = localized.assets
}
