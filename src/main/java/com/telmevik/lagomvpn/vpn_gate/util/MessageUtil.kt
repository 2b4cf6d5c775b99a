/*
 * Sends a broadcast limited to this app's package, with an int code under "key" and a serializable
 * payload under "content", for a receiver registered on the service action.
 */
package com.telmevik.lagomvpn.vpn_gate.util

import android.content.Context
import android.content.Intent
import java.io.Serializable

object MessageUtil {
    fun sendMsg2Service(ctx: Context, what: Int, content: Serializable) {
        sendMsg(ctx, "com.v2ray.ang.action.service", what, content)
    }

    private fun sendMsg(ctx: Context, action: String, what: Int, content: Serializable) {
        try {
            val intent = Intent()
            intent.action = action
            intent.setPackage("com.telmevik.lagomvpn")
            intent.putExtra("key", what)
            intent.putExtra("content", content)
            ctx.sendBroadcast(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
