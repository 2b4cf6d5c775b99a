/*
 * Turns the service's state messages into a StateFlow. bind starts the connection, registration
 * follows once the binder arrives, and every later state message replaces the flow's value until
 * unbind or a disconnect resets it to a fresh VpnIpcState.
 */
package com.telmevik.lagomvpn.vpn_gate.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.Messenger
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Client side of V2RayVpnService's Messenger IPC: binds to the service, registers for its state
 * messages and keeps the last one in [state]. Reads idle while unbound.
 */
class V2RayIpcClient(private val context: Context) {
    private val _state = MutableStateFlow(VpnIpcState())
    val state: StateFlow<VpnIpcState> = _state.asStateFlow()

    private var service: Messenger? = null
    private var bound = false

    /**
     * Replies are handled on the main looper, so the flow is written from the main thread; other
     * message codes are ignored but still count as handled.
     */
    private val replies = Messenger(Handler(Looper.getMainLooper()) { msg ->
        if (msg.what == MSG_STATE) {
            val data = msg.data
            // Missing keys fall back to 0, null and false.
            _state.value = VpnIpcState(
                state = data.getInt("state"),
                remarks = data.getString("remarks"),
                error = data.getString("error"),
                bypassActive = data.getBoolean("bypass_active"),
            )
        }
        true
    })

    private val connection = object : ServiceConnection {
        override fun onServiceConnected(name: ComponentName?, binder: IBinder?) {
            val messenger = Messenger(binder ?: return)
            service = messenger
            // The register message carries replies as replyTo, which is how the service learns
            // where to send its state.
            send(messenger, MSG_REGISTER)
        }

        override fun onServiceDisconnected(name: ComponentName?) {
            service = null
            // bound stays true here, so unbind still has to be called.
            _state.value = VpnIpcState()
        }
    }

    fun bind() {
        if (bound) return
        // bindService returns false when the service cannot be bound, which leaves bound false so
        // a later bind tries again.
        bound = context.bindService(
            Intent(context, V2RayVpnService::class.java),
            connection,
            Context.BIND_AUTO_CREATE,
        )
    }

    fun unbind() {
        if (!bound) return
        service?.let { send(it, MSG_UNREGISTER) }
        context.unbindService(connection)
        bound = false
        service = null
        _state.value = VpnIpcState()
    }

    private fun send(to: Messenger, what: Int) {
        // runCatching drops a failed send, for example one to a service that has died.
        runCatching { to.send(Message.obtain(null, what).apply { replyTo = replies }) }
    }

    private companion object {
        const val MSG_REGISTER = 1
        const val MSG_UNREGISTER = 2
        const val MSG_STATE = 10
    }
}
