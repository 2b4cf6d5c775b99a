// Stand-in for gomobile's go.Seq (part of the libv2ray AAR, not served): keeps the context the Go
// side would be handed.
package go

import android.content.Context

object Seq {
    @Volatile
    private var context: Context? = null

    @JvmStatic
    fun setContext(ctx: Context) {
        // Only stored; no Go runtime receives it.
        context = ctx.applicationContext
    }
}
