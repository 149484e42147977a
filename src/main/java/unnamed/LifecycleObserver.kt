/*
 * Lifecycle event contract; its nested Callback is what NetworkMonitor registers and notifies with
 * connectivity state.
 */
package unnamed

/** Told when its owner starts, stops and is destroyed. */
interface LifecycleObserver {
    fun onStart()

    fun onStop()

    fun onDestroy()

    /** Hears whether the device is online each time connectivity changes. */
    fun interface Callback {
        fun onConnectivityChange(isOnline: Boolean)
    }
}
