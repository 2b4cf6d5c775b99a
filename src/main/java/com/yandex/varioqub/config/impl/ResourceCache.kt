/*
 * Loads default values and saved resources from a ConfigStorage into memory, on the first call to
 * load(). Stored resources come as one JSON string under the "resources" preference key and become
 * a map of key to VarioqubResource.
 */
package com.yandex.varioqub.config.impl

import com.yandex.varioqub.config.model.VarioqubResource
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONObject

class ResourceCache(
    val storage: ConfigStorage
) {
    /**
     * Set true before the maps are filled, so a caller that loses the race returns without waiting
     * for loading.
     */
    val loaded: AtomicBoolean = AtomicBoolean(false)
    var defaults: Map<String, Any> = emptyMap()
    var entries: MutableMap<String, VarioqubResource> = HashMap()
    var resources: Map<String, VarioqubResource> = emptyMap()

    // Reads defaults and stored resources once; later calls do nothing.
    fun load() {
        if (loaded.compareAndSet(false, true)) {
            defaults = storage.loadDefaults()
            resources = storage.getPreferences().getString("resources", "").let {
                // A missing or empty stored string gives an empty map instead of a JSON parse
                // error.
                if (it.isNullOrEmpty()) return@let emptyMap<String, VarioqubResource>()
                val json = JSONObject(it)
                val resources = HashMap<String, VarioqubResource>()
                for (key in json.keys()) {
                    // Each value is itself a JSON string holding resourceType and resourceValue;
                    // an empty value is left out of the map.
                    val jsonObject = json.getString(key)
                    val resource = (if (jsonObject.isNullOrEmpty()) null
                    else JSONObject(jsonObject).let {
                        VarioqubResource(
                            it.getString("resourceType"),
                            it.getString("resourceValue")
                        )
                    })
                    if (resource != null) resources[key] = resource
                }
                resources
            }
        }
    }

}
