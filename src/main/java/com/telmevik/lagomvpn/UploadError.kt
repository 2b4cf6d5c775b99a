/*
 * Gives the chat two failure reasons for an attachment upload.
 */
package com.telmevik.lagomvpn

/** Why a chat attachment was not sent; the chat shows it in its top banner. */
sealed class UploadError {
    /** Over the chat's size limit, or refused by the server as too large. */
    data object FileTooLarge : UploadError()
    /**
     * Any failure that is not about size.
     */
    data object Unknown : UploadError()
}
