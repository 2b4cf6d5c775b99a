// Stand-in for Varioqub's AppMetrica adapter (com.yandex.varioqub:appmetrica-adapter, not served):
// only handed to Varioqub.init.
package com.yandex.varioqub.appmetricaadapter

import android.content.Context

class AppMetricaAdapter(val context: Context)
