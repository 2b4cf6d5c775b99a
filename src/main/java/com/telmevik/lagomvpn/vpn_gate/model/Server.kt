/*
 * An immutable server entry; a new ping produces a new instance instead of changing the old one.
 */
package com.telmevik.lagomvpn.vpn_gate.model

import com.telmevik.lagomvpn.vpn_gate.dto.ServerConfig

/**
 * One entry of the server list: a stable id (see ConfigsMapper.toServer), its config and the
 * last measured ping in ms (null while unknown or unreachable). The name shown is the config's
 * remarks.
 */
data class Server(
    val id: String,
    val config: ServerConfig,
    val ping: Int?,
) {
    val name: String?
        get() = config.remarks

    /**
     * Matches on id only, whereas equals also compares config and ping, so the same server with a
     * new ping still passes isSameAs.
     */
    fun isSameAs(server: Server?): Boolean = server != null && server.id == id

    /**
     * copy keeps the id and config.
     */
    fun updatePing(ping: Int?): Server = copy(ping = ping)

    companion object {
        /** A sample entry for Compose previews. */
        val preview: Server
            get() = Server("preview", ServerConfig(fullConfigJson = "", remarks = "Netherlands"), 42)
    }
}
