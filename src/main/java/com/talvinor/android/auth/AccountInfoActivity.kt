/*
 * Shows the signed-in account's email, avatar, traffic use, expiry time and plan badge, and lets
 * the user refresh, open the plan list or log out. onCreate sets up the toolbar, looks up the
 * views, wires the buttons, then fills the screen from V2BoardRepository's cached user info. When
 * nothing is cached, it shows the stored email and runs a silent refresh. Refresh and logout run
 * repository calls on Dispatchers.Default inside the activity's MainScope, then return to the main
 * thread to update views. initViews must run before bindListeners and loadUserInfo, since both use
 * the lateinit views it assigns.
 */
package com.talvinor.android.auth

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.bumptech.glide.Glide
import com.talvinor.android.R
import com.talvinor.android.plan.PlanListActivity
import com.talvinor.android.utils.SingleInstanceActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import unnamed.SystemInsetsHelper
import unnamed.CachedUserInfo
import unnamed.ProxyPreferences
import unnamed.V2BoardRepository

class AccountInfoActivity : AppCompatActivity(), CoroutineScope {
    private lateinit var avatarView: ImageView
    private lateinit var emailView: TextView
    private lateinit var badgeView: TextView
    private lateinit var usedTrafficView: TextView
    private lateinit var totalTrafficView: TextView
    private lateinit var expireTimeView: TextView
    private lateinit var logoutButton: Button
    private lateinit var refreshButton: Button
    private lateinit var subscribeButton: Button
    private var progressBar: ProgressBar? = null

    /**
     * Bare launch calls use this scope, so they start on the main thread and can all be cancelled
     * together in onDestroy.
     */
    private val scope = MainScope()

    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the check returns null, setup stops here: no layout is set and every lateinit view
        // stays unassigned.
        if (SingleInstanceActivity.ensureSingleInstance(this) == null) return
        setContentView(R.layout.activity_account_info)
        SystemInsetsHelper.applyBottomSystemInsets(this)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(R.string.v2board_user_info)
        }

        initViews()
        bindListeners()
        loadUserInfo()
    }

    /**
     * Up closes the screen instead of navigating to a parent activity, matching the close icon set
     * below.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    override fun onDestroy() {
        // A refresh or logout still running ends with the screen.
        scope.cancel()
        super.onDestroy()
    }

    private fun initViews() {
        avatarView = findViewById(R.id.ivAvatar)
        emailView = findViewById(R.id.tvEmail)
        badgeView = findViewById(R.id.tvBadge)
        usedTrafficView = findViewById(R.id.tvUsedTraffic)
        totalTrafficView = findViewById(R.id.tvTotalTraffic)
        expireTimeView = findViewById(R.id.tvExpireTime)
        logoutButton = findViewById(R.id.btnLogout)
        refreshButton = findViewById(R.id.btnRefresh)
        subscribeButton = findViewById(R.id.btnSubscribe)
        progressBar = findViewById(R.id.progressBar)
    }

    private fun bindListeners() {
        findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { finish() }
        refreshButton.setOnClickListener { refreshUserInfo() }
        subscribeButton.setOnClickListener {
            val intent = Intent(this, PlanListActivity::class.java)
            startActivity(intent)
        }
        logoutButton.setOnClickListener { confirmLogout() }
    }

    private fun loadUserInfo() {
        val cachedInfo = V2BoardRepository.cachedUserInfo
        if (cachedInfo != null) {
            showUserInfo(cachedInfo)
        } else {
            emailView.text = ProxyPreferences.instance.email
            // The first automatic fetch passes false so that opening the screen shows no success
            // or failure toast.
            refreshUserInfo(showToast = false)
        }
    }

    private fun showUserInfo(info: CachedUserInfo) {
        emailView.text = info.email
        usedTrafficView.text = info.formatTraffic(info.usedTraffic)
        totalTrafficView.text = info.formatTraffic(info.totalTraffic)
        expireTimeView.text = info.expireTime

        // Load avatar
        loadAvatar(info.email)

        // Show PRO badge or FREE badge
        if (V2BoardRepository.isSessionValid) {
            // The badge and subscribe button follow the repository's session flag, not any field
            // of info. A valid session shows PRO and hides the subscribe button; otherwise FREE
            // shows and the button becomes visible again.
            badgeView.text = "PRO"
            badgeView.setBackgroundResource(R.drawable.bg_badge_pro)
            subscribeButton.visibility = View.GONE
        } else {
            badgeView.text = "FREE"
            badgeView.setBackgroundResource(R.drawable.bg_badge)
            subscribeButton.visibility = View.VISIBLE
        }
    }

    private fun loadAvatar(email: String) {
        // An empty email skips loading, so avatarView keeps whatever image it already had.
        if (email.isEmpty()) return
        // Avatar image generated from the email address
        val avatarUrl = "${ProxyPreferences.instance.avatarUrl}/${email}.png?size=160x160"
        // The URL joins the configured avatar base, the raw email and a fixed 160x160 size. The
        // launcher icon shows while loading and on error, and circleCrop rounds the image.
        Glide.with(this)
            .load(avatarUrl)
            .placeholder(R.drawable.ic_qu_shadowsocks_launcher)
            .error(R.drawable.ic_qu_shadowsocks_launcher)
            .circleCrop()
            .into(avatarView)
    }

    private fun refreshUserInfo(showToast: Boolean = true) {
        launch {
            setLoading(true)
            // getUserInfo and getSubscribe run one after the other. Only getUserInfo's result
            // decides success, because getSubscribe's return value is dropped.
            val result = withContext(Dispatchers.Default) {
                val info = V2BoardRepository.getUserInfo()
                V2BoardRepository.getSubscribe()
                info
            }
            setLoading(false)

            if (result.isSuccess) {
                // The screen redraws from cachedUserInfo rather than from the result's value. If
                // the cache is null, the views keep their previous content.
                val info = V2BoardRepository.cachedUserInfo
                if (info != null) {
                    showUserInfo(info)
                }
                if (showToast) {
                    Toast.makeText(this@AccountInfoActivity, R.string.v2board_refresh_success, Toast.LENGTH_SHORT).show()
                }
            } else {
                // Show cached data if available
                val info = V2BoardRepository.cachedUserInfo
                // On failure, the cache is still redrawn, so the badge reflects the session flag
                // as it stands after the failed attempt.
                if (info != null) {
                    showUserInfo(info)
                }
                if (showToast) {
                    Toast.makeText(this@AccountInfoActivity, R.string.v2board_refresh_failed, Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun setLoading(loading: Boolean) {
        progressBar?.visibility = if (loading) View.VISIBLE else View.GONE
        // Disabling refresh while loading stops a second tap from starting an overlapping fetch.
        // The safe call skips the progress bar when the layout has none.
        refreshButton.isEnabled = !loading
    }

    private fun confirmLogout() {
        // Only the positive button logs out; the negative button has no listener and just
        // dismisses the dialog.
        AlertDialog.Builder(this)
            .setTitle(R.string.v2board_confirm_logout_title)
            .setMessage(R.string.v2board_confirm_logout)
            .setPositiveButton(R.string.v2board_logout) { _, _ -> performLogout() }
            .setNegativeButton(R.string.v2board_cancel, null)
            .show()
    }

    private fun performLogout() {
        launch {
            // The button is never re-enabled, because the activity finishes once logout returns.
            logoutButton.isEnabled = false
            withContext(Dispatchers.Default) {
                V2BoardRepository.logout()
            }
            Toast.makeText(this@AccountInfoActivity, R.string.v2board_logout_success, Toast.LENGTH_SHORT).show()
            // RESULT_OK tells a caller that started this screen for a result that logout
            // completed.
            setResult(RESULT_OK)
            finish()
        }
    }
}
