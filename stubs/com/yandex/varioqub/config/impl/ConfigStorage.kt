// Stand-in for the Varioqub SDK's config storage (com.yandex.varioqub, not served): its preferences
// and the flag defaults read from the XML resource given to Varioqub.setDefaults.
package com.yandex.varioqub.config.impl

import android.content.Context
import android.content.SharedPreferences
import org.xmlpull.v1.XmlPullParser

class ConfigStorage(private val context: Context) {
    var defaultsResId: Int = 0

    fun getPreferences(): SharedPreferences =
        context.getSharedPreferences("varioqub", Context.MODE_PRIVATE)

    fun loadDefaults(): Map<String, Any> {
        if (defaultsResId == 0) return emptyMap()
        val defaults = HashMap<String, Any>()
        context.resources.getXml(defaultsResId).use { parser ->
            var tag: String? = null
            var key: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text.trim()
                        "value" -> key?.let { defaults[it] = parser.text.trim() }
                    }
                    XmlPullParser.END_TAG -> tag = null
                }
            }
        }
        return defaults
    }
}
