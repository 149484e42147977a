package com.talvinor.android

import android.content.Intent
import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager
import java.io.File
import java.net.ServerSocket
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.PanelServerRule
import unnamed.ProxyPreferences
import unnamed.VpnState

@RunWith(RobolectricTestRunner::class)
class BootReceiverTest {
    @get:Rule
    val panel = PanelServerRule()

    @Test
    fun bootConnectsTheSelectedNodeOnlyWithAutoConnect() {
        val app = App.context()
        app.applicationInfo.nativeLibraryDir = File("stubs/ss-local").absolutePath
        val prefs = ProxyPreferences.instance
        prefs.proxyPort = ServerSocket(0).use { it.localPort }
        val node = panel.server.data().getAsJsonArray("nodes")[0].asJsonObject
        val selected = ProfileManager.insertProfile(Profile(name = "香港 01", host = "127.0.0.1",
            remotePort = panel.server.endpointPort(node), password = "x", method = "aes-256-gcm"))
        VpnManager.setProfile(selected)
        val boot = Intent(Intent.ACTION_BOOT_COMPLETED)

        prefs.publicStore.putBoolean("isAutoConnect", false)
        BootReceiver().onReceive(app, boot)
        assertEquals(false, VpnManager.state.isActive())

        prefs.publicStore.putBoolean("isAutoConnect", true)
        BootReceiver().onReceive(app, boot)
        val end = System.currentTimeMillis() + 10000
        while (VpnManager.state != VpnState.Connected && System.currentTimeMillis() < end) Thread.sleep(20)
        assertEquals(VpnState.Connected, VpnManager.state)
        VpnManager.stop()
        while (VpnManager.state != VpnState.Stopped) Thread.sleep(20)
        ProfileManager.deleteProfile(selected.id)
    }
}
