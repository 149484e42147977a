package com.talvinor.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import unnamed.PanelServerRule
import unnamed.ProxyPreferences

@RunWith(RobolectricTestRunner::class)
class LauncherTest {
    @get:Rule val panel = PanelServerRule()

    @Test
    fun launcherActivityFromManifestShowsMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        ProxyPreferences.instance.configUrl = panel.baseUrl
        ProxyPreferences.instance.serverApiUrl = panel.baseUrl
        assertTrue(app is App)

        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(activity.findViewById<View>(R.id.index_btn).isShown)
        assertTrue(activity.findViewById<View>(R.id.nodeSelector).isShown)
        assertTrue(activity.findViewById<TextView>(R.id.tvNodeName).text.isNotBlank())
    }
}
