/*
 * Property delegates that hold one value at a time, where assigning a value first cancels the
 * previous one. switchJob applies this to coroutine jobs.
 */
package com.telmevik.lagomvpn.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.Job

fun <T> switchObject(cancelPrev: (T) -> Unit) = object : ReadWriteProperty<Any?, T?> {
    private var t: T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = t

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        // This also runs when the new value is null, so assigning null cancels the current value.
        t?.let(cancelPrev)
        t = value
    }
}

fun switchJob() = switchObject<Job> { it.cancel() }
