// Stand-in for the Varioqub SDK's resource model (com.yandex.varioqub, not served), as
// config/impl/ResourceCache.kt builds it.
package com.yandex.varioqub.config.model

data class VarioqubResource(val resourceType: String, val resourceValue: String)
