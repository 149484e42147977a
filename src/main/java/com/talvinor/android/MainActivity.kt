/*
 * Hosts IndexFragment and mirrors VpnManager's state into it. The listener set in onCreate is
 * called off the UI thread, moves to the UI thread, and updateVpnState hands the fragment the new
 * and previous state. The free-server flow runs through the dialogs here: the normal and
 * high-speed profiles are set from outside, the reward dialog loads a rewarded ad and the
 * loaded-ad dialog shows it. Earning the reward connects the high-speed profile, while skipping it
 * or a failed load connects the normal one. One lazily made Volley queue serves the app's server
 * API and is stopped in onDestroy.
 */
package com.talvinor.android

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.RequestQueue
import com.android.volley.toolbox.HurlStack
import com.android.volley.toolbox.Volley
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.talvinor.android.auth.AccountInfoActivity
import com.talvinor.android.auth.LoginActivity
import com.talvinor.android.database.Profile
import com.talvinor.android.notice.NoticeListActivity
import com.talvinor.android.plan.PlanListActivity
import com.talvinor.android.ticket.TicketListActivity
import unnamed.ProxyPreferences
import unnamed.V2BoardRepository
import unnamed.VpnState
import java.net.URL

/**
 * The launcher: hosts IndexFragment, keeps the connection state, the free servers the server API
 * chose, the ads, and the menu to the account screens.
 */
class MainActivity : AppCompatActivity() {

    /** Flags of the app's remote config (filled by ProConfigManager); all off until fetched. */
    object RuntimeConfig {
        /**
         * At 0 a reward counts as expired as soon as any time passes; 600000 would keep it valid
         * for ten minutes (see isPreRewardTimedOut).
         */
        var rewardTimeoutMs = 0L
        var isTrafficMonitor = false
        private var blgRatio = 0.0
        var isRt = false
        var isMcs = false
        var isExp = false
        var isAdFree = false

        fun blgDelayRatio() = blgRatio

        fun setBlgDelayRatio(value: Double) {
            blgRatio = value
        }
    }

    /**
     * Copied from VpnManager when the activity is constructed; after that it changes only through
     * updateVpnState.
     */
    private var vpnState = VpnManager.state
    private var requestQueue: RequestQueue? = null
    private var normalProfile: Profile? = null
    private var highSpeedProfile: Profile? = null
    private var rewardedAd: RewardedAd? = null
    /**
     * Set when a rewarded ad grants its reward; null means no reward earned yet.
     */
    private var rewardEarnedAt: Long? = null

    /**
     * Null before the fragment is added or once it is gone, so every caller uses a safe call.
     */
    private val indexFragment get() = supportFragmentManager.findFragmentById(R.id.fragment_container) as? IndexFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // the window title is applied to the toolbar after the fragment's view is made: make it the fragment's title
        setTitle(R.string.index_title)
        // After recreation the FragmentManager restores the fragment itself, and adding it again
        // would stack a second one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, IndexFragment()).commit()
        }
        // VpnManager reports both on the thread that calls start or stop and on its worker thread,
        // so the update is moved to the UI thread.
        VpnManager.listener = { state -> runOnUiThread { updateVpnState(state) } }
        // Preloads an ad with no follow-up, so a failed preload connects nothing.
        if (shouldShowAds()) loadRewardedAd(null)
    }

    override fun onDestroy() {
        // Cleared so that VpnManager no longer calls into this destroyed activity.
        VpnManager.listener = null
        requestQueue?.stop()
        super.onDestroy()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.main_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val screen = when (item.itemId) {
            // The account item opens the account screen when logged in and the login screen
            // otherwise.
            R.id.action_account -> if (ProxyPreferences.instance.isLoggedIn) AccountInfoActivity::class.java else LoginActivity::class.java
            R.id.action_notices -> NoticeListActivity::class.java
            R.id.action_tickets -> TicketListActivity::class.java
            R.id.action_plans -> PlanListActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        startActivity(Intent(this, screen))
        return true
    }

    fun updateVpnState(state: VpnState) {
        // The fragment receives both the old and the new state, so it can react to the transition.
        val preState = vpnState
        vpnState = state
        indexFragment?.postBtnState(state, preState, false)
    }

    fun getVpnState(): VpnState = vpnState

    /** Whether the system's active network runs through a VPN. */
    fun isVpnConnected(): Boolean {
        val cm = getSystemService(ConnectivityManager::class.java) ?: return false
        // No active network or no capabilities gives false.
        return cm.getNetworkCapabilities(cm.activeNetwork)?.hasTransport(NetworkCapabilities.TRANSPORT_VPN) == true
    }

    /** Volley queue for the app's own server API; the `serverApiUrl` setting redirects its requests. */
    fun requireRequestQueue(): RequestQueue = requestQueue
        ?: Volley.newRequestQueue(this, HurlStack { url -> serverApiUrl(url) }).also { requestQueue = it }

    private fun serverApiUrl(url: String): String {
        val base = ProxyPreferences.instance.serverApiUrl
        // An empty setting leaves the URL unchanged. Otherwise the base, stripped of trailing
        // slashes so none doubles, replaces the scheme, host and port, while URL.file keeps the
        // original path and query.
        return if (base.isEmpty()) url else base.trimEnd('/') + URL(url).file
    }

    fun showToast(msg: String) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
    }

    fun openPlans() {
        startActivity(Intent(this, PlanListActivity::class.java))
    }

    /** Shown when the free servers are not offered in the user's region. */
    fun getRegionDialog(): AlertDialog = AlertDialog.Builder(this)
        .setTitle(R.string.region_dialog_title)
        .setMessage(R.string.region_dialog_message)
        .setPositiveButton(R.string.v2board_plans) { _, _ -> openPlans() }
        .setNegativeButton(R.string.v2board_cancel, null)
        .setOnDismissListener { if (vpnState == VpnState.Connecting) updateVpnState(VpnState.Idle) }
        .create()

    /** Offers a rewarded ad before the free server connects. */
    fun getRewardDialog(): AlertDialog = AlertDialog.Builder(this)
        .setMessage(R.string.reward_dialog_message)
        .setPositiveButton(R.string.reward_watch) { _, _ -> loadRewardedAd { showRewardLoadedDialogAndStart() } }
        .setNegativeButton(R.string.v2board_cancel) { _, _ -> updateVpnState(VpnState.Idle) }
        .create()

    fun getRewardedAd(): RewardedAd? = rewardedAd

    /** The loaded rewarded ad: watching it connects the high-speed server, skipping it the normal one. */
    fun showRewardLoadedDialogAndStart() {
        // With no loaded ad, this falls back straight to the normal server.
        val ad = rewardedAd ?: return connectNormal()
        AlertDialog.Builder(this)
            .setMessage(R.string.reward_loaded_message)
            .setPositiveButton(R.string.reward_watch) { _, _ ->
                rewardedAd = null
                // The field was cleared just before, because an ad shows only once. This callback
                // runs when the user earns the reward: it records the time and connects the
                // high-speed profile, or the normal one if there is no high-speed profile, or
                // nothing if neither is set.
                ad.show(this) {
                    rewardEarnedAt = System.currentTimeMillis()
                    indexFragment?.connectToProfile(highSpeedProfile ?: normalProfile ?: return@show)
                }
            }
            .setNegativeButton(R.string.reward_skip) { _, _ -> connectNormal() }
            .show()
    }

    fun showInterstitialAd() {
        // Loaded fresh each time and shown as soon as it loads; a failed load shows nothing.
        InterstitialAd.load(this, AD_UNIT_INTERSTITIAL, AdRequest.Builder().build(), object : InterstitialAdLoadCallback() {
            override fun onAdLoaded(ad: InterstitialAd) {
                ad.show(this@MainActivity)
            }
        })
    }

    /** The reward earned before connecting lasts rewardTimeoutMs. */
    fun isPreRewardTimedOut(): Boolean {
        val earned = rewardEarnedAt ?: return true
        // No reward yet counts as timed out. Example: a reward earned at time t with
        // rewardTimeoutMs 60000 is still valid at t+60000 and expired at t+60001.
        return System.currentTimeMillis() - earned > RuntimeConfig.rewardTimeoutMs
    }

    /** No ads for a valid subscription. */
    fun shouldShowAds(): Boolean = !V2BoardRepository.hasValidSubscription()

    fun setNormalProfile(p: Profile) {
        normalProfile = p
    }

    fun setHighSpeedProfile(p: Profile?) {
        highSpeedProfile = p
    }

    fun connectNormal() {
        // Does nothing without a normal profile or when the fragment is absent.
        indexFragment?.connectToProfile(normalProfile ?: return)
    }

    /** Loads a rewarded ad; [then] runs once it is loaded, or connects the normal server when none fills. */
    private fun loadRewardedAd(then: (() -> Unit)?) {
        RewardedAd.load(this, AD_UNIT_REWARDED, AdRequest.Builder().build(), object : RewardedAdLoadCallback() {
            override fun onAdLoaded(ad: RewardedAd) {
                // Kept for showRewardLoadedDialogAndStart, which clears it when it shows the ad.
                rewardedAd = ad
                then?.invoke()
            }

            override fun onAdFailedToLoad(error: LoadAdError) {
                // Only a load the user asked for falls back to the normal server; a failed preload
                // is ignored.
                if (then != null) connectNormal()
            }
        })
    }

    companion object {
        private const val AD_UNIT_REWARDED = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
        private const val AD_UNIT_INTERSTITIAL = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
    }
}
