/*
 * Returns the name unchanged. Staff.fromJson passes every parsed staff name through this function.
 */
package com.telmevik.lagomvpn.online_chat_hde.models

fun resolveSupportStaffDisplayName(rawName: String): String {
    return rawName
}
