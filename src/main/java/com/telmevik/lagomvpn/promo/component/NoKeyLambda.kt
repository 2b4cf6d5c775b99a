/*
 * Returns null as the key for every item it is given.
 */
package com.telmevik.lagomvpn.promo.component

import kotlin.jvm.functions.Function1

object NoKeyLambda : Function1<Any, Nothing?> {
    override fun invoke(item: Any): Nothing? = null
}
