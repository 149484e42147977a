/*
 * Runs the app by hand inside Robolectric against a local panel server. The order matters: the
 * server starts first, its URL goes into the settings before any activity exists, and only then is
 * the launcher activity built, so its API calls reach that server. Results go to standard out, and
 * to a PNG under target/ in native graphics mode.
 */
package com.talvinor.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.io.File
import java.nio.file.Paths
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import panelserver.PanelServer
import unnamed.ProxyPreferences

/**
 * The README's start command (not a test: surefire runs it only when named, `-Dtest=StartApp`). Starts the replacement
 * panel server from stubs/ on this machine, points the app's settings at it (panel, config and server-choice APIs) and at
 * the ss-local stand-in, launches the launcher activity of the manifest in the App that Robolectric has created, lets it
 * run a few seconds, then prints the screen's visible texts and, where native graphics render, saves a PNG screenshot.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        // The URL is read back through baseUrl() after start, so every setting below must come
        // after this line.
        val server = PanelServer(Paths.get("stubs/panel-data.json")).apply { start(0) }
        val app = RuntimeEnvironment.getApplication()
        ProxyPreferences.instance.configUrl = server.baseUrl()
        ProxyPreferences.instance.serverApiUrl = server.baseUrl()
        ProxyPreferences.instance.setCliApiUrl(server.baseUrl())
        ProxyPreferences.instance.avatarUrl = server.baseUrl()
        // Made absolute so that native-library lookups resolve inside stubs/ss-local whatever the
        // working directory.
        app.applicationInfo.nativeLibraryDir = File("stubs/ss-local").absolutePath
        println("App: ${app.javaClass.name}; replacement panel server at ${server.baseUrl()}")

        // Throws if the manifest declares no launcher activity for this package.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val cls = Class.forName(launch.component!!.className) as Class<out Activity>
        val activity = Robolectric.buildActivity(cls, launch).setup().get()
        // Thirty rounds of draining the main looper with 100 ms sleeps give about three seconds
        // for background work to post its results and for those posts to run.
        repeat(30) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(100) }

        println("Launcher activity: ${cls.name}; visible texts:")
        printTexts(activity.window.decorView)
        val root = activity.window.decorView
        if (System.getProperty("robolectric.graphicsMode") == "NATIVE") {
            // The qualifiers ask for 360 by 640 dp at xhdpi, which is two pixels per dp.
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val png = File("target/start-screen.png")
            png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screenshot: ${png.absolutePath}")
        }
        server.stop()
    }

    /**
     * Walks the tree depth first in child order and skips whole subtrees that are not shown. A
     * TextView with blank text falls through to its content description; groups only recurse.
     */
    private fun printTexts(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println("  ${view.text}")
        else if (view !is ViewGroup && !view.contentDescription.isNullOrBlank()) println("  [${view.contentDescription}]")
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
