/*
 * Runs the local proxy as a child process and publishes its lifecycle as VpnState. start and stop
 * report Connecting or Stopping at once on the caller's thread, then queue the real work on one
 * daemon worker thread. Starts and stops therefore run one at a time in call order, and the
 * previous process is always ended before a new one launches. startProcess writes the profile's
 * JSON to the cache dir, launches the binary and polls the local port until it answers or the
 * process exits. This object also turns the server API's answer into profiles and adds the common
 * request fields.
 */
package com.talvinor.android

import android.util.Log
import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager
import org.json.JSONObject
import unnamed.ProxyPreferences
import unnamed.VpnState
import java.io.File
import java.net.InetSocketAddress
import java.net.Socket
import java.util.Locale
import java.util.concurrent.Executors

/**
 * Starts and stops the node's local proxy (ss-local from the app's native library dir) on the
 * proxy port from the settings, and reports each state change to its listener (MainActivity).
 * The VPN tunnel device itself is not built here.
 */
object VpnManager {

    /**
     * A single daemon thread: tasks run strictly one after another, and the thread never keeps the
     * JVM from exiting.
     */
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "VpnManager").apply { isDaemon = true } }
    /**
     * Set by setProfile; until then getCurrentProfile falls back to the selected stored profile.
     */
    private var profile: Profile? = null
    /**
     * The running ss-local process, or null; touched only from tasks on the worker thread.
     */
    private var process: Process? = null

    /**
     * Volatile because it is written on the worker thread and read from other threads.
     */
    @Volatile
    var state = VpnState.Idle
        private set
    /**
     * Called on whichever thread reports, either the caller of start or stop or the worker.
     */
    var listener: ((VpnState) -> Unit)? = null

    fun setProfile(p: Profile) {
        profile = p
        // A stored node becomes the selected profile: node syncs keep it, a boot starts it.
        if (p.id > 0) ProxyPreferences.instance.profileId = p.id
    }

    fun getCurrentProfile(): Profile? = profile ?: ProfileManager.getSelectedProfiles()?.first

    fun start() {
        // Resolved on the caller's thread before the work is queued, so a later setProfile does
        // not change this start.
        val p = getCurrentProfile()
        report(VpnState.Connecting)
        worker.execute {
            stopProcess()
            // A null profile or a failed launch ends in Idle, not Stopped.
            report(if (p != null && startProcess(p)) VpnState.Connected else VpnState.Idle)
        }
    }

    fun stop() {
        report(VpnState.Stopping)
        worker.execute {
            stopProcess()
            report(VpnState.Stopped)
        }
    }

    /**
     * The server API's answer carries its servers in the subscription form `Profile.parseJson`
     * reads: the first is the normal profile, a second one the high-speed profile.
     */
    fun parseServerResult(json: JSONObject?): Pair<Profile, Profile?>? {
        // Gives null for null json, no data object, unparsable data or an empty server list.
        val data = json?.optJSONObject("data") ?: return null
        val servers = try {
            Profile.parseJson(data.toString())
        } catch (e: Exception) {
            Log.e("VpnManager", "bad server result", e)
            return null
        }
        // Example: two servers give (first, second); one server gives (first, null).
        return servers.firstOrNull()?.let { it to servers.getOrNull(1) }
    }

    /** Adds the fields every request to the app's own server API carries. */
    fun prepareRequestParams(method: String, path: String, params: MutableMap<String, Any>) {
        val locale = Locale.getDefault()
        params["package"] = App.context().packageName
        params["lang"] = locale.language
        params["country"] = locale.country
        // Seconds since the epoch.
        params["ts"] = System.currentTimeMillis() / 1000
    }

    private fun startProcess(p: Profile): Boolean {
        val ctx = App.context()
        val prefs = ProxyPreferences.instance
        try {
            // Overwritten on every start with this profile's configuration.
            val config = File(ctx.cacheDir, "ss-local.json").apply { writeText(p.toJson().toString()) }
            // Binds to the configured address and proxy port; stdout and stderr both go to
            // ss-local.log in the cache dir.
            val proc = ProcessBuilder(File(ctx.applicationInfo.nativeLibraryDir, "libss-local.so").absolutePath,
                "-b", prefs.listenAddress, "-l", prefs.proxyPort.toString(), "-t", "600", "-c", config.absolutePath)
                .redirectErrorStream(true).redirectOutput(File(ctx.cacheDir, "ss-local.log")).start()
            process = proc
            // Ready once the local port takes connections; failed if the process ends first.
            repeat(50) {
                // exitValue throws while the process is still running, so a normal return means it
                // has already exited and the launch failed.
                try {
                    proc.exitValue()
                    return false
                } catch (running: IllegalThreadStateException) {
                }
                try {
                    // Each try waits up to 200 ms for the connect and 100 ms after a failure, so
                    // 50 tries bound the wait at roughly 5 to 15 seconds.
                    Socket().use { it.connect(InetSocketAddress("127.0.0.1", prefs.proxyPort), 200) }
                    return true
                } catch (notYet: Exception) {
                    Thread.sleep(100)
                }
            }
        } catch (e: Exception) {
            Log.e("VpnManager", "start ss-local failed", e)
        }
        // Reached on timeout or on an exception; the half-started process is killed before failure
        // is reported.
        stopProcess()
        return false
    }

    private fun stopProcess() {
        process?.run {
            // waitFor after destroy ensures the old process has exited, and released its port,
            // before a new one starts.
            destroy()
            waitFor()
        }
        process = null
    }

    private fun report(s: VpnState) {
        // The state is set before the listener runs, so a listener that reads state sees the new
        // value.
        state = s
        listener?.invoke(s)
    }
}
