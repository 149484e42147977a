/*
 * Shows the notice list fetched from V2BoardRepository and keeps exactly one of four states
 * visible: loading, error, empty or the list inside the swipe-refresh layout. Each load starts
 * from onCreate, the retry button or a swipe. It launches a coroutine whose result picks the
 * state. The adapter is created on the first successful non-empty load and reused afterwards.
 * Tapping a notice opens NoticeDetailActivity with the notice's fields.
 */
package com.talvinor.android.notice

import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvinor.android.R
import com.talvinor.android.utils.SingleInstanceActivity
import kotlinx.coroutines.launch
import unnamed.SystemInsetsHelper
import unnamed.Notice
import unnamed.NoticeAdapter
import unnamed.V2BoardRepository
import unnamed.ProxyPreferences

class NoticeListActivity : AppCompatActivity() {

    private lateinit var loadingContainer: LinearLayout
    private lateinit var errorContainer: LinearLayout
    private lateinit var emptyContainer: LinearLayout
    private lateinit var errorText: TextView
    private lateinit var retryButton: Button
    private lateinit var noticeList: RecyclerView
    private lateinit var swipeRefresh: SwipeRefreshLayout

    private var adapter: NoticeAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A null result ends setup here, so no layout is set, no views are bound and no load
        // starts.
        if (SingleInstanceActivity.ensureSingleInstance(this) == null) return
        setContentView(R.layout.activity_notice_list)
        SystemInsetsHelper.applyBottomSystemInsets(this)

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(R.string.v2board_notices)
        }

        bindViews()
        loadNotices()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun bindViews() {
        loadingContainer = findViewById(R.id.loadingContainer)
        errorContainer = findViewById(R.id.errorContainer)
        emptyContainer = findViewById(R.id.emptyContainer)
        errorText = findViewById(R.id.tvError)
        retryButton = findViewById(R.id.btnRetry)
        noticeList = findViewById(R.id.rvNotices)
        swipeRefresh = findViewById(R.id.swipeRefresh)

        retryButton.setOnClickListener { loadNotices() }
        swipeRefresh.setOnRefreshListener { loadNotices() }
    }

    private fun loadNotices() {
        // The full-screen loading state appears only before the first list is shown. Later
        // refreshes keep the current screen visible while the request runs.
        if (adapter == null) showLoading()

        // lifecycleScope cancels this coroutine when the activity is destroyed, so a late result
        // never updates views of a dead activity.
        lifecycleScope.launch {
            val result = V2BoardRepository.getNotices()
            // The spinner is cleared for both success and failure, before the outcome is checked.
            swipeRefresh.isRefreshing = false

            // A failure's exception is discarded. The user sees only a fixed message and can try
            // again with the retry button.
            if (result.isSuccess) {
                val notices = result.getOrDefault(emptyList())
                if (notices.isEmpty()) {
                    showEmpty()
                } else {
                    showNotices(notices)
                }
            } else {
                showError(getString(R.string.v2board_load_failed))
            }
        }
    }

    private fun showLoading() {
        loadingContainer.isVisible = true
        errorContainer.isVisible = false
        emptyContainer.isVisible = false
        swipeRefresh.isVisible = false
    }

    private fun showNotices(notices: List<Notice>) {
        loadingContainer.isVisible = false
        errorContainer.isVisible = false
        emptyContainer.isVisible = false
        swipeRefresh.isVisible = true

        // This is read on every successful load but used only when the adapter is first created.
        // Later refreshes keep the marker from that first load.
        val lastReadId = ProxyPreferences.instance.lastReadNoticeId
        if (adapter == null) {
            setupAdapter(lastReadId)
        }
        adapter?.submitList(notices)
        // The latest notice time is saved after every non-empty successful load, including
        // refreshes.
        V2BoardRepository.saveLatestNoticeTime(notices)
    }

    private fun showError(message: String) {
        loadingContainer.isVisible = false
        errorContainer.isVisible = true
        emptyContainer.isVisible = false
        swipeRefresh.isVisible = false
        errorText.text = message
    }

    private fun showEmpty() {
        loadingContainer.isVisible = false
        errorContainer.isVisible = false
        emptyContainer.isVisible = true
        swipeRefresh.isVisible = false
    }

    private fun setupAdapter(lastReadNoticeId: Long) {
        adapter = NoticeAdapter(lastReadNoticeId) { notice ->
            openNoticeDetail(notice)
        }
        noticeList.layoutManager = LinearLayoutManager(this)
        noticeList.adapter = adapter
    }

    private fun openNoticeDetail(notice: Notice) {
        // Fields go as separate primitive extras under these string keys, not as a Notice object.
        // The detail screen has to read the same keys.
        val intent = Intent(this, NoticeDetailActivity::class.java)
        intent.putExtra("notice_id", notice.id)
        intent.putExtra("notice_title", notice.title)
        intent.putExtra("notice_content", notice.content)
        intent.putExtra("notice_time", notice.time)
        intent.putExtra("notice_img_url", notice.imgUrl)
        startActivity(intent)
    }
}
