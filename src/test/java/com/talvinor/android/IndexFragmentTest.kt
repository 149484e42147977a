package com.talvinor.android

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.github.abdularis.buttonprogress.DownloadButtonProgress
import com.google.android.gms.ads.AdView
import com.sun.net.httpserver.HttpServer
import com.talvinor.android.database.ProfileManager
import java.io.File
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.Proxy
import java.net.ServerSocket
import java.net.URL
import java.time.Duration
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowVpnService
import unnamed.NodeRegionManager
import unnamed.NodeSelectBottomSheet
import unnamed.PanelServerRule
import unnamed.ProxyPreferences
import unnamed.RealLatencyTester
import unnamed.V2BoardRepository
import unnamed.VpnState

@RunWith(RobolectricTestRunner::class)
class IndexFragmentTest {
    @get:Rule
    val panel = PanelServerRule()
    private val prefs = ProxyPreferences.instance
    private lateinit var controller: ActivityController<MainActivity>
    private lateinit var activity: MainActivity
    private lateinit var fragment: IndexFragment

    @Before
    fun setUp() {
        val app = App.context()
        app.applicationInfo.nativeLibraryDir = File("stubs/ss-local").absolutePath
        prefs.resetState()
        prefs.serverApiUrl = panel.baseUrl
        prefs.setCliApiUrl(panel.baseUrl)
        prefs.proxyPort = ServerSocket(0).use { it.localPort }
        ProfileManager.getProfilesByGroup("V2Board").forEach { ProfileManager.deleteProfile(it.id) }
        RealLatencyTester.clearCache()
        ShadowVpnService.setPrepareResult(null) // VPN consent already given
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        activity = controller.get()
        fragment = activity.supportFragmentManager.findFragmentById(R.id.fragment_container) as IndexFragment
    }

    @After
    fun tearDown() {
        VpnManager.stop()
        await { VpnManager.state == VpnState.Stopped }
        controller.pause().stop().destroy()
        prefs.resetState()
        prefs.serverApiUrl = ""
        ProfileManager.getProfilesByGroup("V2Board").forEach { ProfileManager.deleteProfile(it.id) }
    }

    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)) // coroutine delays run on the main looper's clock
            Thread.sleep(20)
        }
    }

    /** Taps the button and gives back the name of the node it connected to. */
    private fun connect(): String {
        fragment.btn.performClick()
        await { fragment.btn.currState == DownloadButtonProgress.STATE_FINISHED }
        assertEquals(VpnState.Connected, activity.getVpnState())
        return VpnManager.getCurrentProfile()!!.name
    }

    private fun disconnect() {
        fragment.btn.performClick()
        await { fragment.btn.currState == DownloadButtonProgress.STATE_IDLE && activity.getVpnState() == VpnState.Stopped }
    }

    private fun subscribe() = runBlocking {
        V2BoardRepository.login("pro@example.com", "password123").getOrThrow()
        V2BoardRepository.getSubscribe().getOrThrow()
    }

    @Test
    fun freeModeConnectsAfterVpnConsentAndDisconnects() {
        ShadowVpnService.setPrepareResult(android.content.Intent("android.net.vpn.PREPARE"))
        fragment.btn.performClick()
        val consent = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, null)
        await { fragment.btn.currState == DownloadButtonProgress.STATE_FINISHED }
        assertTrue(VpnManager.getCurrentProfile()!!.name.startsWith("Free"))
        // the local proxy on the settings' port leads to the chosen free server
        val viaProxy = URL("http://127.0.0.1:9/generate_204").openConnection(
            Proxy(Proxy.Type.SOCKS, InetSocketAddress("127.0.0.1", prefs.proxyPort))) as HttpURLConnection
        assertEquals(204, viaProxy.responseCode)
        disconnect()
    }

    @Test
    fun failsOverToTheNextServerUrl() {
        val hits = AtomicInteger()
        val front = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        front.createContext("/") { ex ->
            if (hits.getAndIncrement() == 0) {
                ex.sendResponseHeaders(503, -1)
            } else {
                val c = URL(panel.baseUrl + ex.requestURI).openConnection() as HttpURLConnection
                c.requestMethod = "POST"
                c.doOutput = true
                c.outputStream.use { ex.requestBody.copyTo(it) }
                val body = c.inputStream.readBytes()
                ex.sendResponseHeaders(200, body.size.toLong())
                ex.responseBody.write(body)
            }
            ex.close()
        }
        front.start()
        prefs.serverApiUrl = "http://127.0.0.1:${front.address.port}"
        try {
            assertTrue(connect().startsWith("Free"))
            assertEquals(2, hits.get())
        } finally {
            front.stop(0)
        }
    }

    @Test
    fun regionWithoutFreeServersShowsTheRegionDialog() {
        val locale = Locale.getDefault()
        Locale.setDefault(Locale("ko", "KP"))
        try {
            fragment.btn.performClick()
            await { ShadowDialog.getLatestDialog()?.isShowing == true }
        } finally {
            Locale.setDefault(locale)
        }
        ShadowDialog.getLatestDialog().dismiss()
        await { fragment.btn.currState == DownloadButtonProgress.STATE_IDLE }
        assertEquals(VpnState.Idle, activity.getVpnState())
    }

    @Test
    fun subscriberConnectsByNodeMode() {
        subscribe()
        // smart, no nodes yet: synced first, then tested (nothing cached), a live node wins
        NodeRegionManager.setSmartMode()
        assertTrue(connect() in setOf("香港 01", "日本 01"))
        disconnect()
        NodeRegionManager.setRegionMode(NodeRegionManager.Region.JP)
        assertEquals("日本 01", connect())
        disconnect()
        NodeRegionManager.setFreeMode()
        assertTrue(connect().startsWith("Free"))
        disconnect()
        val hk = NodeRegionManager.getAvailableProfiles().first { it.name == "香港 01" }
        NodeRegionManager.setSpecificMode(hk.id)
        assertEquals("香港 01", connect())

        // while connected, a region chosen in the node sheet reconnects there
        fragment.requireView().findViewById<View>(R.id.nodeSelector).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("NodeSelectBottomSheet") as NodeSelectBottomSheet
        val regions = sheet.requireView().findViewById<LinearLayout>(R.id.regionContainer)
        (0 until regions.childCount).map { regions.getChildAt(it) as TextView }.first { it.text.startsWith("日本") }.performClick()
        await { VpnManager.getCurrentProfile()?.name == "日本 01" && activity.getVpnState() == VpnState.Connected }
        assertEquals("日本", fragment.requireView().findViewById<TextView>(R.id.tvNodeName).text.toString())
        disconnect()
    }

    @Test
    fun recreatedViewSetsUpItsNewBanner() {
        val fm = activity.supportFragmentManager
        fm.beginTransaction().detach(fragment).commitNow()
        fm.beginTransaction().attach(fragment).commitNow()
        val banner = fragment.requireView().findViewById<FrameLayout>(R.id.ad_view_container).getChildAt(0) as AdView
        await { banner.adUnitId != null }
    }

    @Test
    fun syncEndingAfterTheScreenIsGoneFailsQuietly() {
        subscribe()
        val (asked, answer, answered) = List(3) { CountDownLatch(1) }
        val subscription = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        subscription.createContext("/") { ex ->
            asked.countDown()
            answer.await()
            ex.sendResponseHeaders(503, -1)
            ex.close()
            answered.countDown()
        }
        subscription.start()
        prefs.subscribeUrl = "http://127.0.0.1:${subscription.address.port}/sub"
        val crashes = mutableListOf<Throwable>()
        val mainThread = Thread.currentThread()
        val handler = mainThread.uncaughtExceptionHandler
        mainThread.setUncaughtExceptionHandler { _, e -> crashes += e }
        try {
            NodeRegionManager.setSmartMode()
            fragment.btn.performClick()
            asked.await()
            activity.supportFragmentManager.beginTransaction().remove(fragment).commitNow()
            answer.countDown()
            answered.await()
            // the failed sync comes back to a fragment that has no context any more
            val end = System.currentTimeMillis() + 1000
            await { crashes.isNotEmpty() || System.currentTimeMillis() > end }
        } finally {
            mainThread.uncaughtExceptionHandler = handler
            subscription.stop(0)
        }
        assertEquals(listOf<Throwable>(), crashes)
    }
}
