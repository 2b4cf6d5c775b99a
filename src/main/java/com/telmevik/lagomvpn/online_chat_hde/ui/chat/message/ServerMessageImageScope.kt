/*
 * Server message scope that also carries the link of the image to show.
 */
package com.telmevik.lagomvpn.online_chat_hde.ui.chat.message

interface ServerMessageImageScope : ServerMessageScope {
    val imageLink: String
}
