package com.telmevik.lagomvpn.vpn_gate

import android.content.SharedPreferences
import com.tencent.mmkv.MMKV
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/** MMKV's native store, which does not load on the test host: one in-memory map per store id. */
@Implements(MMKV::class)
class ShadowMMKV {
    private val values = HashMap<String, String>()

    @Implementation fun decodeString(key: String): String? = synchronized(values) { values[key] }

    @Implementation fun encode(key: String, value: String?): Boolean = synchronized(values) {
        if (value == null) values.remove(key) else values[key] = value
        true
    }

    @Implementation fun remove(key: String): SharedPreferences.Editor? {
        synchronized(values) { values.remove(key) }
        return null
    }

    @Implementation fun clearAll() = synchronized(values) { values.clear() }

    companion object {
        private val stores = HashMap<String, MMKV>()

        @JvmStatic @Implementation
        fun mmkvWithID(id: String, mode: Int): MMKV = synchronized(stores) {
            stores.getOrPut(id) {
                ReflectionHelpers.callConstructor(MMKV::class.java, ClassParameter.from(Long::class.javaPrimitiveType, 0L))
            }
        }

        fun reset() = synchronized(stores) { stores.values.forEach { Shadow.extract<ShadowMMKV>(it).clearAll() } }
    }
}
