/*
 * Runs the home screen of the proxy client: a connect button, a row showing the selected node
 * mode, and a bottom banner ad slot. A tap goes through toggleConnection, which gets VPN consent
 * if needed, then onActivityResult with request code 1, then fetchServers. fetchServers either
 * posts a choose_server request, moving to the next URL on error and replaying a response cached
 * for 2.5 s, or picks a synced V2Board node in a coroutine. Both routes end in MainActivity's
 * profile setters and connect calls, or in onFetchFailed, which resets the state to Idle. State
 * changes come back through postBtnState, which moves to the UI thread to redraw the button and
 * drive interstitial and banner loading. onCreateView binds views, onViewCreated builds the AdView
 * that loads on first layout, and onResume refreshes the selector row and button.
 */
package com.talvinor.android

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.ColorStateList
import android.graphics.Rect
import android.net.VpnService
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.Display
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.lifecycle.lifecycleScope
import com.android.volley.Request
import com.android.volley.VolleyError
import com.github.abdularis.buttonprogress.DownloadButtonProgress
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.material.button.MaterialButton
import com.talvinor.android.database.Profile
import com.talvinor.android.database.ProfileManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import com.android.volley.toolbox.JsonObjectRequest
import unnamed.CountryFlagMapper
import unnamed.CrashReporter
import unnamed.NodeRegionManager
import unnamed.NodeSelectBottomSheet
import unnamed.ProxyPreferences
import unnamed.RealLatencyTester
import unnamed.ToolbarFragment
import unnamed.V2BoardRepository
import unnamed.VpnState
import kotlin.random.Random

/**
 * 主页面
 */
class IndexFragment : ToolbarFragment() {

    /**
     * 连接按钮
     */
    lateinit var btn: DownloadButtonProgress

    /**
     * 显示当前配置名称和旗帜图标的按钮
     */
    lateinit var lstBtn: Button

    /**
     * Replaced by a new instance in initAdView each time the view is created, and paused, resumed
     * and destroyed with the fragment; every other use first checks isInitialized.
     */
    private lateinit var adView: AdView
    
    // 三布局节点选择器
    private var nodeSelectorLayout: LinearLayout? = null
    /**
     * Nullable because bindNodeSelectorViews fills these from the layout; every writer uses a safe
     * call, so a missing view just skips that update.
     */
    private var ivNodeFlag: ImageView? = null
    private var tvNodeName: TextView? = null
    
    // banner广告是否已经初始化
    private var isBannerAdInited = false

    // 节流服务器选择
    private var lastFetchTs: Long? = null
    /**
     * Set together with lastFetchTs, and only in onServerResponse, so error paths never replace
     * the cached reply.
     */
    private var lastServerRespJson: JSONObject? = null
    /**
     * Example: a response stored at t=10 000 ms means a request at t=12 000 (2 000 < 2 500)
     * replays it, while one at t=12 600 goes to the network.
     */
    private val serverFetchThrottleMs = 2500L

    // 上次广告加载时间
    private var lastAdLoadTime: Long? = null
    
    // Banner广告容器，用于控制广告的显示和隐藏
    private lateinit var adContainerView: FrameLayout
    // 广告倒计时文本框
    private var countdownTextView: TextView? = null


    // 清空倒计时文本
    fun clearCountdown() {
        // Runs in onCreateView right after the lookup, so the field starts blank instead of
        // showing layout text.
        setCountdownText("")
    }


    // 连接到指定的配置
    fun connectToProfile(p: Profile) {
        // setProfile comes before start so the start uses this profile; an exception from either
        // ends in onFetchFailed, which returns the state to Idle.
        try {
            // 设置要使用的配置
            VpnManager.setProfile(p)

            // 更新当前配置按钮显示（安全处理UI访问）
            try {
                // The check keeps an unassigned lateinit from throwing, and the inner catch keeps
                // a UI failure from reaching the outer one, so VpnManager.start still runs.
                if (::lstBtn.isInitialized) {
                    updateNodeSelectorDisplay(p)
                }
            } catch (e: Exception) {
                Log.w("IndexFragment", "Failed to update UI", e)
            }

            // 开始VPN连接
            VpnManager.start()
            
        } catch (e: Exception) {
            Log.e("IndexFragment", "Connect to profile failed", e)
            onFetchFailed()
        }
    }


    // 请求或复用服务器选择（带节流与缓存）
    fun requestServerChoice(url: String, idx: Int) {
        // 节流检查：短时间内复用上次的服务器选择结果
        if (lastFetchTs != null && lastServerRespJson != null) {
            val now = System.currentTimeMillis()
            // Both cached fields must be non-null and the response must be younger than the
            // throttle window.
            if (now - lastFetchTs!! < serverFetchThrottleMs) {
                // 复用缓存结果
                applyServerResult(VpnManager.parseServerResult(lastServerRespJson))
                // The cached reply goes through applyServerResult just like a fresh one, so
                // profiles are set and a connect still starts; lastFetchTs is not refreshed, so
                // the window counts from the original response.
                return
            }
        }

        // 创建并发送请求，响应与错误分别回调
        val p: MutableMap<String, Any> = mutableMapOf()
        // p is passed to prepareRequestParams before it becomes the JSON body, so anything that
        // call puts in the map is sent too.
        p["version"] = 15
        VpnManager.prepareRequestParams("POST", "/mix/choose_server", p)
        // idx is captured so the error callback knows which URL in serverUrls failed and can try
        // the next one.
        val req = JsonObjectRequest(Request.Method.POST, url, JSONObject(p), { resp ->
            onServerResponse(resp)
        }, { e ->
            onServerError(idx, e)
        })
        // When the fragment is detached, requireMainActivity is null and no request is sent, so
        // neither callback runs.
        requireMainActivity()?.requireRequestQueue()?.add(req)
    }



    // 获取可用的服务器列表
    fun fetchServers() {
        // 设置连接中状态
        requireMainActivity()?.updateVpnState(VpnState.Connecting)

        // 检查是否为免费模式
        val isFreeMode = NodeRegionManager.isFreeMode()
        val hasValidV2Board = V2BoardRepository.hasValidSubscription()
        
        // Free mode is checked first, so a free-mode user with a valid subscription still gets the
        // self-hosted servers; only non-free users with a valid subscription reach
        // connectV2BoardNode.
        when {
            isFreeMode -> { 
                // 免费模式：使用自建服务器
                requestServerChoice(serverUrls[0], 0)
            }
            hasValidV2Board -> {
                // V2Board订阅用户：连接V2Board节点
                connectV2BoardNode()
            }
            else -> {
                // 其他情况：使用自建服务器作为兜底
                requestServerChoice(serverUrls[0], 0)
            }
        }
    }


    // 获取适合的广告尺寸
    fun getAdSize(): AdSize {
        // 确定广告的定位宽度
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // The banner's adaptive height comes from the width in dp. Example: a 1080 px
            // container at density 2.75 gives 392.7, truncated to 392 dp.
            val windowMetrics = (activity as Activity).windowManager.currentWindowMetrics
            val bounds: Rect = windowMetrics.bounds
            var adWidthPixels = adContainerView.width.toFloat()
            // The container reports width 0 until its first layout pass.
            if (adWidthPixels == 0f) {
                // If the ad hasn't been laid out, default to the full screen width.
                adWidthPixels = bounds.width().toFloat()
            }
            val density = resources.displayMetrics.density
            val adWidth = (adWidthPixels / density).toInt()
            return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity as Activity, adWidth)
        }
        // Before API 30 the same width-to-dp conversion uses the deprecated Display metrics.
        @Suppress("DEPRECATION")
        val display: Display? = activity?.windowManager?.defaultDisplay
        val outMetrics = DisplayMetrics()
        @Suppress("DEPRECATION")
        display?.getMetrics(outMetrics)
        val density = outMetrics.density
        var adWidthPixels = adContainerView.width.toFloat()
        if (adWidthPixels == 0f) {
            // If the ad hasn't been laid out, default to the full screen width.
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity as Activity, adWidth)
    }


    // 获取宿主Activity
    fun requireMainActivity(): MainActivity? {
        // Returns null instead of throwing when detached; callers use a null check or a safe call.
        if (activity == null) {
            return null
        }
        return activity as MainActivity
    }


    companion object {

        /**
         * 横幅广告加载回调
         */
        private class BannerAdListener : AdListener() {
            /**
             * No action is needed on success; loadBanner has already made the container visible.
             */
            override fun onAdLoaded() {
                // 广告成功加载（不需要日志记录）
            }

            override fun onAdFailedToLoad(adError: LoadAdError) {
                // The failure is only logged; lastAdLoadTime was already set, so loadBanner won't
                // retry until its refresh interval has passed.
                Log.e("IndexFragment", "Banner ad failed to load: $adError")
            }
        }
    }

    // 服务器选择接口地址
    private val serverUrls: List<String>
        get() = listOf(
            "https://api.server-a.example/api/mix/choose_server",
            "https://api.server-b.example/api/mix/choose_server",
            "https://api.server-c.example/api/mix/choose_server",
        )

    private fun requestNotificationPermission() {
        // 申請通知权限
        try {
            // S_V2 is API 32, so this runs only from API 33, where POST_NOTIFICATIONS is a runtime
            // permission.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                val cxt = activity
                if (cxt == null || cxt.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                    // The outcome goes to onRequestPermissionsResult, not onActivityResult, so
                    // sharing request code 1 with the VPN consent does not collide.
                    requestPermissions(arrayOf(Manifest.permission.POST_NOTIFICATIONS), 1)
                }
            }
        } catch (e: Exception) {
            Log.e(tag, "handle permission error", e)
        }
    }


    // 隐藏广告容器
    private fun hideAdContainer() {
        // Only the container is hidden; the AdView keeps its state, and loadBanner makes the
        // container visible again.
        if (::adView.isInitialized && ::adContainerView.isInitialized) {
            adContainerView.visibility = View.GONE
        }
    }

    // 初始化广告视图
    private fun initAdView() {
        try {
            // A recreated view replaces the previous AdView: that one is destroyed, and the setup
            // flag is cleared so that the new one gets its ad unit and size.
            if (::adView.isInitialized) adView.destroy()
            // 创建AdView实例
            adView = AdView(activity as Activity)
            isBannerAdInited = false
            
            // 获取广告容器
            adContainerView = view?.findViewById<FrameLayout>(R.id.ad_view_container)!!
            // If the layout has no ad container, the !! throws and the catch below logs it,
            // leaving the new AdView unattached.
            adContainerView.addView(adView)


            // 视图布局完成后设置广告尺寸并加载广告，只执行一次
            adContainerView.viewTreeObserver.addOnGlobalLayoutListener {
                // A global layout listener fires on every layout pass and is never removed, so the
                // flag limits setup and the first load to one per AdView. Waiting for layout also
                // gives getAdSize a real container width.
                if (!isBannerAdInited) {
                    isBannerAdInited = true
                    setUpBannerAd()
                    loadBanner()
                }
            }
        } catch (e: Exception) {
            Log.e("IndexFragment", "init ad error", e)
        }
    }

    // 设置横幅广告单元和尺寸
    private fun setUpBannerAd() {
        // Any SDK exception from setting the unit or size is logged here, and the caller still
        // goes on to load.
        try {
            adView.adUnitId = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"
            adView.setAdSize(getAdSize())
        } catch (e: Exception) {
            Log.e("IndexFragment", "set banner size", e)
        }
    }

    
    // 绑定三布局节点选择器视图
    private fun bindNodeSelectorViews(root: View) {
        // The three lookups return null if an ID is absent from the layout; the fields accept
        // that.
        nodeSelectorLayout = root.findViewById(R.id.nodeSelector)
        ivNodeFlag = root.findViewById(R.id.ivNodeFlag)
        tvNodeName = root.findViewById(R.id.tvNodeName)
        
        // The bottom sheet's callbacks refresh this row and may reconnect.
        nodeSelectorLayout?.setOnClickListener {
            showNodeSelectorDialog()
        }
        
        // 初始化显示
        refreshNodeSelectorDisplay()
    }

    // 在配好的广告容器中加载广告。
    private fun loadBanner() {
        // Checks run in order: ads allowed, container shown, unit and size set, refresh interval,
        // then the request.
        try {
            // 无需展示广告时隐藏广告容器
            if (requireMainActivity() != null && !requireMainActivity()!!.shouldShowAds()) {
                hideAdContainer()
                return
            }
            
            // 确保广告可见
            if (::adContainerView.isInitialized) {
                // This runs before the interval check, so a container hidden earlier comes back
                // with its last ad even when no new load follows.
                adContainerView.visibility = View.VISIBLE
            }

            // 尚未初始化时先设置广告单元和尺寸
            if (!isBannerAdInited) { setUpBannerAd() }
            
            // 检查刷新间隔
            if (lastAdLoadTime != null && System.currentTimeMillis() - lastAdLoadTime!! < MainActivity.RuntimeConfig.rewardTimeoutMs) {
                // Example: with a 30 000 ms interval and a last load at t, a call at t+20 000
                // returns here and one at t+31 000 loads.
                return
            }
            
            // 创建适当的广告请求
            val extras = Bundle()
            if (MainActivity.RuntimeConfig.isTrafficMonitor) {
                // nextDouble(0.0, 1.0) draws from [0, 1); with a ratio of 0.3 about 30% of loads
                // ask for the collapsible format, and a ratio of 1.0 or more asks every time.
                val randomValue = Random.nextDouble(0.0, 1.0)
                if (randomValue <= MainActivity.RuntimeConfig.blgDelayRatio()) {
                    // 按配置的比例请求可折叠横幅
                    extras.putString("collapsible", "bottom")
                }
            }
            
            // A new listener is attached before each load.
            adView.adListener = BannerAdListener()
            // An empty extras bundle requests a standard banner; the collapsible key is the only
            // extra this code adds.
            val adRequest = AdRequest.Builder()
                .addNetworkExtrasBundle(com.google.ads.mediation.admob.AdMobAdapter::class.java, extras)
                .build()

            // 加载请求
            adView.loadAd(adRequest)
            
            // 更新时间戳
            lastAdLoadTime = System.currentTimeMillis()
        } catch (e: Exception) {
            Log.e("IndexFragment", "load banner ad error", e)
        }
    }

    private fun onFetchFailed() {
        // This is the shared failure exit: a message, then the state goes back to Idle so the
        // button stops showing progress.
        // Once detached there is no context for the message nor an activity to reset.
        showStatusMessage(context?.getString(R.string.fetch_server_failed) ?: return)
        val main = requireMainActivity()
        main?.updateVpnState(VpnState.Idle)
    }

    /**
     * The result is applied before it is cached, so a reply that throws while being applied or
     * parsed is never reused.
     */
    private fun onServerResponse(resp: JSONObject?) {
        applyServerResult(VpnManager.parseServerResult(resp))
        lastServerRespJson = resp
        lastFetchTs = System.currentTimeMillis()
        // A reply with code 2 also opens the region dialog, after its result has already been
        // applied.
        if (resp != null && resp.getInt("code") == 2) {
            // 檢查MainActivity是否还存在
            if (requireMainActivity() != null) {
                requireMainActivity()!!.getRegionDialog().show()
            }
        }
    }

    /**
     * Failover: a failure at index 0 tries serverUrls[1], index 1 tries [2], and index 2 (2 < 2 is
     * false) ends in onFetchFailed. Each retry goes through requestServerChoice, which checks the
     * cache first, so a recent cached reply can stand in for the next URL.
     */
    private fun onServerError(idx: Int, e: VolleyError) {
        Log.e("IndexFragment", "fetch server error", e)
        if (idx < serverUrls.size - 1) {
            requestServerChoice(serverUrls[idx + 1], idx + 1)
            return
        }
        onFetchFailed()
    }

    private fun applyServerResult(rt: Pair<Profile, Profile?>?) {
        // A null result means the response could not be turned into profiles; only the message is
        // shown, and the VPN state is left as it is.
        if (rt == null) {
            showStatusMessage(context?.getString(R.string.fetch_server_failed) ?: return)
            return
        }
        // 檢查MainActivity是否还存在
        if (requireMainActivity() != null) {
            // setup profiles and connect
            requireMainActivity()!!.setNormalProfile(rt.first)
            // Both profiles are stored before any branch below, so whichever start path runs finds
            // them set.
            requireMainActivity()!!.setHighSpeedProfile(rt.second)
            // Priority: a loaded rewarded ad shows its dialog and starts; otherwise isAdFree opens
            // the reward dialog; otherwise the normal connect runs.
            if (requireMainActivity()!!.getRewardedAd() != null) {
                requireMainActivity()!!.showRewardLoadedDialogAndStart()
                return
            }
            if (MainActivity.RuntimeConfig.isAdFree) {
                requireMainActivity()!!.getRewardDialog().show()
                return
            }
            requireMainActivity()!!.connectNormal()
        }
    }


    // 在按钮上显示配置名称和旗帜图标
    private fun updateNodeSelectorDisplay(p: Profile) {
        lstBtn.text = p.name
        // The flag resource comes from CountryFlagMapper for this profile and is loaded with the
        // fragment's theme.
        val drawable = resources.getDrawable(CountryFlagMapper.getFlagResource(p), context?.theme)
        (lstBtn as MaterialButton).icon = drawable
    }

    /**
     * 刷新三布局节点选择器显示
     */
    private fun refreshNodeSelectorDisplay() {
        // This reads the stored mode and may also rewrite it: without a subscription any non-free
        // mode becomes free, a deleted specific node becomes smart, and an unknown mode becomes
        // free. Only the smart mode icon is tinted.
        val isHasValidV2Board = V2BoardRepository.hasValidSubscription()
        
        // 获取当前用户选择的节点模式
        val nodeSelectMode = ProxyPreferences.instance.nodeSelectMode
        
        // 没有有效订阅时回退到免费模式
        if (!isHasValidV2Board && nodeSelectMode != "free") {
            NodeRegionManager.setFreeMode()
            // 更新显示为免费节点
            tvNodeName?.text = getString(R.string.node_free_mode)
            ivNodeFlag?.setImageResource(R.drawable.ic_flag_global)
            updateNodeSelectorTint(false)
            return
        }
        
        when (nodeSelectMode) {
            "free" -> {
                // 免费模式
                tvNodeName?.text = getString(R.string.node_free_mode)
                ivNodeFlag?.setImageResource(R.drawable.ic_flag_global)
                updateNodeSelectorTint(false)
            }
            "smart" -> {
                // 智能选择模式
                tvNodeName?.text = getString(R.string.node_smart_select)
                ivNodeFlag?.setImageResource(R.drawable.ic_action_lightbulb_outline)
                updateNodeSelectorTint(true)
            }
            "region" -> {
                // 国家/地域模式
                val regionStr = ProxyPreferences.instance.selectedRegion
                // The stored code is resolved through NodeRegionManager, then mapped to a flag by
                // getFlagResource.
                val region = NodeRegionManager.Region.fromCode(regionStr)
                tvNodeName?.text = region.localName
                ivNodeFlag?.setImageResource(getFlagResource(region))
                updateNodeSelectorTint(false)
            }
            "specific" -> {
                // 指定节点模式
                val specificProfileId = ProxyPreferences.instance.selectedNodeId
                // A null profile means the stored node ID no longer matches a saved profile.
                val specificProfile = ProfileManager.getProfile(specificProfileId)
                if (specificProfile != null) {
                    tvNodeName?.text = specificProfile.name
                    // For a specific node the flag comes from the region detected in the node's
                    // name.
                    val region = NodeRegionManager.detectRegion(specificProfile.name)
                    ivNodeFlag?.setImageResource(getFlagResource(region))
                    updateNodeSelectorTint(false)
                } else {
                    // 选中的节点已删除，回退到智能选择
                    NodeRegionManager.setSmartMode()
                    tvNodeName?.text = getString(R.string.node_smart_select)
                    ivNodeFlag?.setImageResource(R.drawable.ic_action_lightbulb_outline)
                    updateNodeSelectorTint(true)
                }
            }
            else -> {
                // 默认回退到免费模式
                NodeRegionManager.setFreeMode()
                tvNodeName?.text = getString(R.string.node_free_mode)
                ivNodeFlag?.setImageResource(R.drawable.ic_flag_global)
                updateNodeSelectorTint(false)
            }
        }
    }

    /**
     * 获取对应国家/地域的国旗资源ID
     */
    private fun getFlagResource(region: NodeRegionManager.Region): Int {
        // A when expression over the enum with no else must cover every constant, so adding a
        // Region fails to compile until a flag is mapped here.
        return when(region) {
            NodeRegionManager.Region.HK -> R.drawable.ic_flag_hk
            NodeRegionManager.Region.TW -> R.drawable.ic_flag_tw
            NodeRegionManager.Region.JP -> R.drawable.ic_flag_jp
            NodeRegionManager.Region.SG -> R.drawable.ic_flag_singapore
            NodeRegionManager.Region.KR -> R.drawable.ic_flag_korea
            NodeRegionManager.Region.US -> R.drawable.ic_flag_america
            NodeRegionManager.Region.UK -> R.drawable.ic_flag_uk
            NodeRegionManager.Region.DE -> R.drawable.ic_flag_germany
            NodeRegionManager.Region.FR -> R.drawable.ic_flag_fr
            NodeRegionManager.Region.NL -> R.drawable.ic_flag_nl
            NodeRegionManager.Region.AU -> R.drawable.ic_flag_au
            NodeRegionManager.Region.CA -> R.drawable.ic_flag_ca
            NodeRegionManager.Region.RU -> R.drawable.ic_flag_ru
            NodeRegionManager.Region.IN -> R.drawable.ic_flag_in
            NodeRegionManager.Region.TR -> R.drawable.ic_flag_tr
            NodeRegionManager.Region.PH -> R.drawable.ic_flag_ph
            NodeRegionManager.Region.TH -> R.drawable.ic_flag_th
            NodeRegionManager.Region.VN -> R.drawable.ic_flag_vn
            NodeRegionManager.Region.MY -> R.drawable.ic_flag_my
            NodeRegionManager.Region.ID -> R.drawable.ic_flag_id
            NodeRegionManager.Region.BR -> R.drawable.ic_flag_br
            NodeRegionManager.Region.AR -> R.drawable.ic_flag_ar
            NodeRegionManager.Region.MX -> R.drawable.ic_flag_mx
            NodeRegionManager.Region.ZA -> R.drawable.ic_flag_za
            NodeRegionManager.Region.AE -> R.drawable.ic_flag_ae
            NodeRegionManager.Region.IL -> R.drawable.ic_flag_il
            NodeRegionManager.Region.PL -> R.drawable.ic_flag_pl
            NodeRegionManager.Region.IT -> R.drawable.ic_flag_it
            NodeRegionManager.Region.ES -> R.drawable.ic_flag_es
            NodeRegionManager.Region.SE -> R.drawable.ic_flag_se
            NodeRegionManager.Region.CH -> R.drawable.ic_flag_ch
            NodeRegionManager.Region.NO -> R.drawable.ic_flag_no
            NodeRegionManager.Region.FI -> R.drawable.ic_flag_fi
            NodeRegionManager.Region.DK -> R.drawable.ic_flag_dk
            NodeRegionManager.Region.AT -> R.drawable.ic_flag_at
            NodeRegionManager.Region.BE -> R.drawable.ic_flag_be
            NodeRegionManager.Region.PT -> R.drawable.ic_flag_pt
            NodeRegionManager.Region.IE -> R.drawable.ic_flag_ie
            NodeRegionManager.Region.NZ -> R.drawable.ic_flag_nz
            NodeRegionManager.Region.CL -> R.drawable.ic_flag_cl
            NodeRegionManager.Region.CO -> R.drawable.ic_flag_co
            NodeRegionManager.Region.PE -> R.drawable.ic_flag_pe
            NodeRegionManager.Region.OTHER -> R.drawable.ic_flag_global
        }
    }
    
    /**
     * 为特殊模式的节点选择器设置图标颜色
     */
    private fun updateNodeSelectorTint(isEnabled: Boolean) {
        // The same ImageView shows every mode, so the non-smart modes pass null to clear a white
        // tint left from an earlier smart display.
        ivNodeFlag?.let { imageView ->
            if (isEnabled) {
                // 特殊模式：图标为白色
                val whiteColor = ContextCompat.getColor(requireContext(), android.R.color.white)
                ImageViewCompat.setImageTintList(imageView, ColorStateList.valueOf(whiteColor))
            } else {
                // 普通模式：清除图标着色
                ImageViewCompat.setImageTintList(imageView, null)
            }
        }
    }
    
    /**
     * 显示节点选择对话框
     */
    private fun showNodeSelectorDialog() {
        // Subscription status is read when the sheet opens and passed in, so the sheet reflects it
        // as of that moment.
        val isHasValidV2Board = V2BoardRepository.hasValidSubscription()
        
        val dialog = NodeSelectBottomSheet.newInstance()
        .apply {
            setHasValidV2Board(isHasValidV2Board)
        }
        
        dialog.setNodeSelectListener(object : NodeSelectBottomSheet.NodeSelectListener {
            // Opening plans changes no node state and does not reconnect.
            override fun onUpgradeRequested() {
                // 打开套餐页面
                val main = requireMainActivity()
                main?.openPlans()
            }
            
            override fun onFreeModeSelected() {
                // 更新节点显示并提示免费模式
                refreshNodeSelectorDisplay()
                showStatusMessage(getString(R.string.v2board_free_mode))

                // 重新连接
                reconnectIfNeeded()
            }
            
            // The chosen profile p is not used here; both the display and the reconnect read the
            // stored selection.
            override fun onNodeChosen(p: Profile) {
                refreshNodeSelectorDisplay()
                
                // 重新连接到新选择的节点
                reconnectIfNeeded()
            }
            
            override fun onSmartSelected() {
                refreshNodeSelectorDisplay()
                
                // 重新连接
                reconnectIfNeeded()
            }
            
            override fun onRegionChosen(region: NodeRegionManager.Region) {
                refreshNodeSelectorDisplay()
                
                // 重新连接以使用新选择的地域节点
                reconnectIfNeeded()
            }
        })
        
        // The sheet is shown through the parent fragment manager under a fixed tag.
        dialog.show(parentFragmentManager, "NodeSelectBottomSheet")
    }
    
    /**
     * 连接中或已连接时，断开并重新连接到当前选择的节点
     */
    private fun reconnectIfNeeded() {
        // Only a Connected or Connecting session is restarted; when idle, the new choice is used
        // on the next tap.
        val main = requireMainActivity() ?: return
        val currentState = main.getVpnState()
        
        if (currentState == VpnState.Connected || currentState == VpnState.Connecting) {
            // 使用lifecycleScope，会随生命周期自动取消
            lifecycleScope.launch {
                // 停止当前连接
                VpnManager.stop()
                
                // 等待停止完成，最多等待3秒
                var waitCount = 0
                // The poll waits at most 30 × 100 ms = 3 s and stops early at Stopped or Idle;
                // after a timeout the code goes on anyway.
                while (waitCount < 30) {
                    delay(100)
                    // This shadows the outer currentState and is re-read on every tick; a detached
                    // fragment yields null, so polling runs to the limit.
                    val currentState = requireMainActivity()?.getVpnState()
                    if (currentState == VpnState.Stopped || currentState == VpnState.Idle) {
                        break
                    }
                    waitCount++
                }
                
                // 短暂延迟
                delay(200)
                
                // After up to about 3.2 s of waiting the fragment may be detached; returning here
                // avoids using a missing context.
                val ctx = context ?: return@launch
                // 智能选择模式下，测速结果不可用时提示等待
                val profiles = NodeRegionManager.getAvailableProfiles()
                // The wait message is shown only in smart mode when the latency tester reports no
                // usable node among the available profiles.
                if (!RealLatencyTester.hasAvailableNodes(profiles) && ProxyPreferences.instance.nodeSelectMode == "smart") {
                    // lifecycleScope already runs on Main, so this block stays on the same thread.
                    withContext(Dispatchers.Main) {
                        showStatusMessage(getString(R.string.smart_selecting_please_wait))
                    }
                }
                // NodeRegionManager decides from the stored mode; null means nothing fits, and the
                // stopped session is not restarted.
                val selected = NodeRegionManager.selectProfile(ctx)
                if (selected != null) {
                    VpnManager.setProfile(selected)
                    
                    // 安全地更新UI
                    try {
                        if (::lstBtn.isInitialized) {
                            updateNodeSelectorDisplay(selected)
                        }
                    } catch (e: Exception) {
                        Log.w("IndexFragment", "Failed to update UI during reconnect", e)
                    }
                    
                    // 开始新连接
                    VpnManager.start()
                } else {
                    Log.w("IndexFragment", "reconnectIfNeeded: no profile available, not reconnecting")
                    showStatusMessage(getString(R.string.no_available_node))
                }
            }
        }
    }
    
    /**
     * Maps state to the button without the ad side effects of changeBtnState: Idle and Stopped
     * show idle, Connected shows finish, Stopping and Connecting show the spinner, and other
     * states leave the button alone.
     */
    private fun syncButtonState() {
        if (!::btn.isInitialized) { return }
        val main = requireMainActivity() ?: return
        // A null state from MainActivity leaves the button unchanged.
        val currentState = main.getVpnState() ?: return
        when (currentState) {
            VpnState.Idle, VpnState.Stopped -> {
                btn.setIdle()
                btn.invalidate()
            }
            VpnState.Connected -> {
                btn.setFinish()
                btn.invalidate()
            }
            VpnState.Stopping, VpnState.Connecting -> {
                btn.setIndeterminate()
                btn.invalidate()
            }
            else -> { }
        }
    }

    /**
     * The view is inflated without attaching to the container; the button is bound first, and
     * bindNodeSelectorViews reads preferences last to fill the selector row.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val routerPage = inflater.inflate(R.layout.layout_index, container, false)
        btn = routerPage.findViewById(R.id.index_btn)
        btn.setOnClickListener { toggleConnection() }
        // 获取倒计时文本框引用
        countdownTextView = routerPage.findViewById(R.id.countdownTextView)
        // 清空倒计时文本
        clearCountdown()
        
        // 绑定新的三布局节点选择器
        bindNodeSelectorViews(routerPage)
    
        return routerPage
    }


    private fun toggleConnection() {
        val host = activity
        // Without a MainActivity host the tap does nothing.
        val main = if (host is MainActivity) host else null ?: return
        // 按钮处于加载状态时只处理断开
        if (btn.currState == DownloadButtonProgress.STATE_INDETERMINATE) {
            // The progress state only allows a disconnect; a tap while it shows progress never
            // starts a new connection.
            if (main.getVpnState().isActive()) {
                VpnManager.stop()
            }
            return
        }
        // The notification permission is asked only on taps that get past the progress check.
        requestNotificationPermission()
        if (main.getVpnState().isActive()) {
            // Disconnecting
            VpnManager.stop()
            return
        }
        // Starting connection process
        if (ProxyPreferences.instance.serviceMode == "vpn") {
            val intent: Intent? = VpnService.prepare(getActivity())
            if (intent != null) {
                startActivityForResult(intent, 1)
            } else {
                // IMPORTANT: Start connection AFTER VpnService permission is granted
                onActivityResult(1, Activity.RESULT_OK, null)
            }
            return
        }
        // 非VPN模式直接连接
        VpnManager.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Request code 1 is the VPN consent started in toggleConnection; any other code is handled
        // as a profile choice.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                fetchServers()
            } else {
                @Suppress("DEPRECATION")
                Toast.makeText(getActivity(), R.string.vpn_permission_denied, Toast.LENGTH_SHORT).show()
                // The denial and its Intent are recorded with the crash reporter as well as shown
                // to the user.
                CrashReporter.getInstance().log("Failed to start VpnService from onActivityResult: $data")
            }
            return
        }
        
        handleChooseProfileResult(requestCode, resultCode, data)
    }

    /**
     * 处理ChooseProfile返回结果
     */
    private fun handleChooseProfileResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // super runs here, so results with code 1 never reach the base class.
        super.onActivityResult(requestCode, resultCode, data)
        
        if (resultCode == Activity.RESULT_OK && data != null) {
            val result = data.getStringExtra("chooseProfile")
            // String?.equals is true only for the exact text, so a missing extra (null) does not
            // match.
            if (result.equals("ok")) {
                // Profile selection successful, update UI
                val profile = VpnManager.getCurrentProfile()
                if (profile != null) {
                    updateNodeSelectorDisplay(profile)
                    // The message is built from the profile name returned by VpnManager, not from
                    // the Intent.
                    showStatusMessage("已切换至${profile.name}")
                }
            }
        }
    }

    /**
     * The AdView is paused before super.onPause and resumed after super.onResume.
     */
    override fun onPause() {
        if (::adView.isInitialized) {
            adView.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        if (::adView.isInitialized) {
            adView.resume()
        }
        
        // 刷新节点显示
        refreshNodeSelectorDisplay()

        // 同步按钮状态
        syncButtonState()
    }

    /**
     * This destroys the last AdView; earlier ones were destroyed by initAdView when the view was
     * recreated.
     */
    override fun onDestroy() {
        if (::adView.isInitialized) {
            adView.destroy()
        }
        super.onDestroy()
    }

    /**
     * initAdView looks up the container through view, which is only set once onCreateView has
     * returned.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        toolbar.setTitle(R.string.index_title)

        // 初始化广告视图
        initAdView()
    }

    /**
     * Updates the button and also drives ads, so it runs on the UI thread through postBtnState.
     */
    private fun changeBtnState(state: VpnState, preState: VpnState, fromBackground: Boolean) {
        if (!::btn.isInitialized) { return }
        when (state) {
            VpnState.Idle, VpnState.Stopped -> {
                btn.setIdle()
                btn.invalidate()
                
                // Ads follow only a Stopped state that comes right after Stopping, that is, a real
                // disconnect; a direct change to Idle or Stopped only resets the button.
                if (state == VpnState.Stopped && preState == VpnState.Stopping) {
                    if (getActivity() != null) {
                        // The getActivity check makes requireMainActivity non-null here; the
                        // interstitial also needs the pre-reward window still open and isRt set.
                        if (!requireMainActivity()!!.isPreRewardTimedOut() && MainActivity.RuntimeConfig.isRt) {
                            requireMainActivity()!!.showInterstitialAd()
                        }
                    }

                    // 断开后按配置加载 Banner 广告
                    if (MainActivity.RuntimeConfig.isMcs) {
                        // loadBanner still applies its own ads check and refresh interval.
                        loadBanner()
                    }
                }
            }
            VpnState.Connected -> {
                btn.setFinish()
                btn.invalidate()
                
                // 檢查是否應該顯示廣告
                if (requireMainActivity() != null && !requireMainActivity()!!.shouldShowAds()) {
                    // 無需廣告時，隱藏底部廣告並跳過廣告流程
                    hideAdContainer()
                    return
                }
                
                if (getActivity() != null) {
                    // The interstitial shows on connect only when MainActivity does not report a
                    // VPN connection and isExp is set.
                    if (!requireMainActivity()!!.isVpnConnected() && MainActivity.RuntimeConfig.isExp) {
                        requireMainActivity()!!.showInterstitialAd()
                    }
                }
                // Reached only when ads are allowed, and still subject to loadBanner's refresh
                // interval.
                loadBanner()
            }
            VpnState.Stopping -> {
                btn.setIndeterminate()
                btn.invalidate()
            }
            VpnState.Connecting -> {
                btn.setIndeterminate()
                btn.invalidate()
            }
            else -> { }
        }
    }

    /**
     * Messages go through MainActivity and are dropped when the fragment is detached.
     */
    private fun showStatusMessage(msg: String) {
        // 檢查MainActivity是否还存在
        val main = requireMainActivity()
        if (main != null) {
            main.showToast(msg)
        }
    }

    /**
     * posts a changeBtnState() function to uiThread
     */
    fun postBtnState(state: VpnState, preState: VpnState, fromBackground: Boolean) {
        // Updates that arrive before onCreateView sets btn are dropped rather than queued.
        if (!::btn.isInitialized) { return }
        val act = getActivity()
        if (act != null) {
            // runOnUiThread runs at once when already on the UI thread and posts otherwise. With
            // no activity, the update runs on the calling thread.
            act.runOnUiThread { changeBtnState(state, preState, fromBackground) }
            return
        }
        changeBtnState(state, preState, fromBackground)
    }

    // 设置倒计时文本
    fun setCountdownText(text: String) {
        // No effect before onCreateView binds the view.
        countdownTextView?.text = text
    }
    
    /**
     * 连接到V2Board节点（通用方法）
     */
    private fun connectV2BoardNode() {
        // 启动协程处理异步操作
        lifecycleScope.launch {
            // lifecycleScope runs on the main thread and is cancelled when the fragment is
            // destroyed; the cancellation lands in the catch.
            try {
                // 先检查是否已有可用的profiles
                var allProfiles = NodeRegionManager.getAvailableProfiles()
                
                // 如果没有profiles，尝试同步
                if (allProfiles.isEmpty()) {
                    // A sync runs only when NodeRegionManager has no available profiles at all.
                    showStatusMessage(getString(R.string.v2board_syncing))
                    
                    val syncResult = V2BoardRepository.syncNodes()
                    val syncSuccess = syncResult.isSuccess
                    // A failed Result gives null here, which counts as zero nodes.
                    val syncNodes = syncResult.getOrNull() ?: 0
                    
                    // A successful sync with zero nodes is treated as a failure; in that case
                    // exceptionOrNull is null, and the user sees the sync-failed message followed
                    // by the fetch-failed one.
                    if (syncSuccess && syncNodes > 0) {
                        // 重新获取profiles
                        allProfiles = NodeRegionManager.getAvailableProfiles()
                    } else {
                        val exception = syncResult.exceptionOrNull()
                        Log.e("IndexFragment", "connectV2BoardNode: sync failed", exception)
                        showStatusMessage(getString(R.string.v2board_sync_failed))
                        onFetchFailed()
                        return@launch
                    }
                }
                
                // This also covers a sync that reported nodes but left NodeRegionManager with none
                // available.
                if (allProfiles.isEmpty()) {
                    Log.e("IndexFragment", "connectV2BoardNode: no profiles available")
                    onFetchFailed()
                    return@launch
                }
                
                // 使用NodeRegionManager选择合适的节点
                if (!RealLatencyTester.hasAvailableNodes(allProfiles) && ProxyPreferences.instance.nodeSelectMode != "specific") {
                    showStatusMessage(getString(R.string.smart_selecting_please_wait))
                }
                // requireContext throws if the fragment is detached, and the catch below handles
                // it.
                val selectedProfile = NodeRegionManager.selectProfile(requireContext())
                
                if (selectedProfile != null) {
                    val currentProfiles = NodeRegionManager.getAvailableProfiles()
                    // The position is 1-based for display: the third of 10 profiles is shown as 3
                    // of 10, and a profile not in the list gives 0.
                    val position = currentProfiles.indexOf(selectedProfile) + 1
                    
                    // 使用选定的节点
                    showStatusMessage(getString(R.string.v2board_connecting_to_node, selectedProfile.name, position, currentProfiles.size))
                    // connectToProfile sets the profile, then starts the VPN.
                    connectToProfile(selectedProfile)
                    
                    // 更新UI
                    refreshNodeSelectorDisplay()
                } else {
                    Log.e("IndexFragment", "connectV2BoardNode: failed to select profile")
                    onFetchFailed()
                }
            } catch (e: Exception) {
                Log.e("IndexFragment", "Connect V2Board node failed", e)
                // Every failure in the coroutine, including cancellation, resets the state through
                // onFetchFailed.
                onFetchFailed()
            }
        }
    }
}
