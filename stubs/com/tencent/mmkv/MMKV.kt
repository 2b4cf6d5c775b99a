// Stand-in for MMKV (com.tencent:mmkv): the served AAR holds only Android native libraries (libmmkv.so), which
// cannot load on the JVM that hosts the app here. Each store id keeps its values in a SharedPreferences file of
// the context given to initialize, written at once; the called members only.
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences

enum class MMKVLogLevel { LevelDebug, LevelInfo, LevelWarning, LevelError, LevelNone }

class MMKV private constructor(private val prefs: SharedPreferences) {

    fun decodeString(key: String): String? = prefs.getString(key, null)

    fun encode(key: String, value: String?): Boolean = prefs.edit().putString(key, value).commit()

    fun remove(key: String) {
        prefs.edit().remove(key).commit()
    }

    fun clearAll() {
        prefs.edit().clear().commit()
    }

    companion object {
        const val SINGLE_PROCESS_MODE = 1
        const val MULTI_PROCESS_MODE = 2

        private var context: Context? = null
        private val stores = HashMap<String, MMKV>()

        @JvmStatic
        fun initialize(context: Context, logLevel: MMKVLogLevel): String = synchronized(stores) {
            this.context = context.applicationContext
            stores.clear()
            context.filesDir.absolutePath + "/mmkv"
        }

        @JvmStatic
        fun mmkvWithID(id: String, mode: Int): MMKV = synchronized(stores) {
            val ctx = checkNotNull(context) { "You should Call MMKV.initialize() first." }
            stores.getOrPut(id) { MMKV(ctx.getSharedPreferences("mmkv_$id", Context.MODE_PRIVATE)) }
        }
    }
}
