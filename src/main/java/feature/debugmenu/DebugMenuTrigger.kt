package feature.debugmenu

/**
 * Shared helper so platform layers can signal the debug menu open action.
 */
object DebugMenuTrigger {
    /**
     * Volatile so a listener set on one thread is seen by open() on another.
     */
    @Volatile
    private var onOpenRequested: (() -> Unit)? = null

    fun setListener(listener: (() -> Unit)?) {
        onOpenRequested = listener
    }

    /**
     * Does nothing while no listener is set.
     */
    fun open() {
        onOpenRequested?.invoke()
    }
}
