/*
 * Shares one connectivity receiver among all callbacks of the application: register and unregister
 * add and drop it as the callback set leaves and returns to empty, and each broadcast checks the
 * active network and reports the result.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager

/**
 * One per application. While it has callbacks, a receiver registered for connectivity changes tells
 * each of them whether the device is online.
 */
class NetworkMonitor private constructor(private val context: Context) {
    private val callbacks = LinkedHashSet<LifecycleObserver.Callback>()

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val online = isOnline()
            // Callbacks are copied under the monitor and called outside it, so a callback may
            // unregister itself while being notified.
            synchronized(this@NetworkMonitor) { callbacks.toList() }.forEach { it.onConnectivityChange(online) }
        }
    }

    @Synchronized
    fun register(callback: LifecycleObserver.Callback) {
        // A duplicate callback is not added again and never triggers a second receiver
        // registration.
        if (callbacks.add(callback) && callbacks.size == 1) {
            @Suppress("DEPRECATION")
            context.registerReceiver(receiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
        }
    }

    @Synchronized
    fun unregister(callback: LifecycleObserver.Callback) {
        if (callbacks.remove(callback) && callbacks.isEmpty()) context.unregisterReceiver(receiver)
    }

    @Suppress("DEPRECATION")
    private fun isOnline(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network reads as offline.
        return manager.activeNetworkInfo?.isConnected == true
    }

    companion object {
        private var instance: NetworkMonitor? = null

        /** The monitor of the application [context] belongs to. */
        @JvmStatic
        @Synchronized
        fun get(context: Context): NetworkMonitor {
            val app = context.applicationContext
            // Asking with a different application context builds a new monitor and stores it in
            // place of the old one.
            return instance?.takeIf { it.context === app } ?: NetworkMonitor(app).also { instance = it }
        }
    }
}
