/*
 * Fetches the plan list from V2BoardRepository and shows it in one of four view states: loading,
 * error, empty, or the list inside the pull-to-refresh container. onCreate sets up the toolbar,
 * binds the views, builds the adapter and then starts the first load. Retry and pull-to-refresh
 * reload with force=true. Tapping a plan period opens the payment screen with request code 1001.
 * An OK result from that screen is passed back to this screen's caller and closes the list.
 */
package com.talvinor.android.plan

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvinor.android.R
import com.talvinor.android.utils.SingleInstanceActivity
import kotlinx.coroutines.launch
import unnamed.Plan
import unnamed.PlanAdapter
import unnamed.V2BoardRepository
import unnamed.SystemInsetsHelper

/**
 * 套餐列表页面
 */
class PlanListActivity : AppCompatActivity() {

    /** 加载容器 */
    private lateinit var loadingContainer: LinearLayout
    /** 错误容器 */
    private lateinit var errorContainer: LinearLayout
    /** 空状态容器 */
    private lateinit var emptyContainer: LinearLayout
    /** 错误文本 */
    private lateinit var errorText: TextView
    /** 重试按钮 */
    private lateinit var retryButton: Button
    /** 套餐列表 */
    private lateinit var plansList: RecyclerView
    /** 下拉刷新 */
    private lateinit var swipeRefresh: SwipeRefreshLayout

    /** 套餐适配器 */
    private lateinit var planAdapter: PlanAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When ensureSingleInstance returns null, onCreate stops before setContentView, so none of
        // the lateinit views are bound and no load is started.
        if (SingleInstanceActivity.ensureSingleInstance(this) == null) return

        setContentView(R.layout.activity_plan_list)

        SystemInsetsHelper.applyBottomSystemInsets(this)

        // 设置工具栏
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(R.string.v2board_plans)
        }

        // Order matters: setupRecycler needs plansList from bindViews, and loadPlans touches
        // swipeRefresh and planAdapter, so reordering these calls throws an uninitialized lateinit
        // error.
        bindViews()
        setupRecycler()
        loadPlans()
    }

    /**
     * 绑定视图
     */
    private fun bindViews() {
        loadingContainer = findViewById(R.id.loadingContainer)
        errorContainer = findViewById(R.id.errorContainer)
        emptyContainer = findViewById(R.id.emptyContainer)
        errorText = findViewById(R.id.tvError)
        retryButton = findViewById(R.id.btnRetry)
        plansList = findViewById(R.id.rvPlans)
        swipeRefresh = findViewById(R.id.swipeRefresh)

        // Both reload paths pass force=true, which skips showLoading so the current screen stays
        // visible while fetching, and forwards forceRefresh to the repository.
        retryButton.setOnClickListener { loadPlans(force = true) }
        swipeRefresh.setOnRefreshListener { loadPlans(force = true) }
    }

    /**
     * 设置列表
     */
    private fun setupRecycler() {
        // The adapter hands back the tapped plan and the chosen period string, which go unchanged
        // to openPayment.
        planAdapter = PlanAdapter { plan, period ->
            openPayment(plan, period)
        }

        plansList.layoutManager = LinearLayoutManager(this)
        plansList.adapter = planAdapter
    }

    /**
     * 加载套餐
     */
    private fun loadPlans(force: Boolean = false) {
        // Only the first, unforced load switches to the full-screen loading state; forced reloads
        // rely on the refresh spinner instead.
        if (!force) showLoading()

        lifecycleScope.launch {
            val result = V2BoardRepository.getPlanList(forceRefresh = force)
            // Reset before branching so the pull-to-refresh spinner stops on both success and
            // failure.
            swipeRefresh.isRefreshing = false

            // The failure's exception is ignored; every failure shows the same fixed message.
            result
                .onSuccess { plans ->
                    if (plans.isEmpty()) {
                        // A successful but empty list shows the empty state rather than an empty
                        // RecyclerView.
                        showEmpty()
                    } else {
                        showPlans(plans)
                    }
                }
                .onFailure { e ->
                    showError(getString(R.string.v2board_load_plans_failed))
                }
        }
    }

    /**
     * 打开支付页面
     */
    private fun openPayment(plan: Plan, period: String) {
        val intent = Intent(this, PaymentWebViewActivity::class.java).apply {
            putExtra("plan_id", plan.id)
            putExtra("period", period)
        }
        // Request code 1001 must match the check in onActivityResult, or a completed payment will
        // not close this screen.
        startActivityForResult(intent, 1001)
    }

    /**
     * 显示加载中
     */
    private fun showLoading() {
        // Each show method sets all four containers, so exactly one of them is VISIBLE at a time.
        loadingContainer.visibility = View.VISIBLE
        errorContainer.visibility = View.GONE
        emptyContainer.visibility = View.GONE
        swipeRefresh.visibility = View.GONE
    }

    /**
     * 显示套餐列表
     */
    private fun showPlans(plans: List<Plan>) {
        loadingContainer.visibility = View.GONE
        errorContainer.visibility = View.GONE
        emptyContainer.visibility = View.GONE
        swipeRefresh.visibility = View.VISIBLE

        // The adapter gets new data only here; the empty and error states hide the list but leave
        // its previous contents in the adapter.
        planAdapter.setPlans(plans)
    }

    /**
     * 显示空状态
     */
    private fun showEmpty() {
        loadingContainer.visibility = View.GONE
        errorContainer.visibility = View.GONE
        emptyContainer.visibility = View.VISIBLE
        swipeRefresh.visibility = View.GONE
    }

    /**
     * 显示错误
     */
    private fun showError(message: String) {
        loadingContainer.visibility = View.GONE
        errorContainer.visibility = View.VISIBLE
        emptyContainer.visibility = View.GONE
        swipeRefresh.visibility = View.GONE
        errorText.text = message
    }

    override fun onSupportNavigateUp(): Boolean {
        // The close button finishes without calling setResult, unlike the payment-success path
        // below.
        finish()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result from the payment screen closes this list and reports RESULT_OK upward;
        // a cancelled or other result keeps the list open.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            // 支付成功后返回
            setResult(RESULT_OK)
            finish()
        }
    }
}
