/*
 * Starts the proxy connection on a boot broadcast when auto-connect is set. Settings code can
 * switch the receiver component on or off through the package manager, which keeps that choice
 * across restarts.
 */
package com.talvinor.android

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import unnamed.ProxyPreferences

class BootReceiver : BroadcastReceiver() {
    companion object {
        /**
         * Used by the enabled property. Its getter counts only the explicit ENABLED state, so a
         * component left at its manifest default reads as false.
         */
        private val componentName get() = ComponentName(App.context(), BootReceiver::class.java)

        /** The receiver component's enabled state: on boot, the app connects only while enabled. */
        var enabled: Boolean
            get() = App.context().packageManager.getComponentEnabledSetting(componentName) ==
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED
            set(value) = App.context().packageManager.setComponentEnabledSetting(componentName,
                if (value) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP)
    }

    /** Starts the connection (the selected profile) on boot when auto-connect is on. */
    override fun onReceive(context: Context, intent: Intent) {
        // Only the auto-connect setting is read here; VpnManager.start() resolves the profile
        // itself.
        if (ProxyPreferences.instance.isAutoConnect) VpnManager.start()
    }
}
