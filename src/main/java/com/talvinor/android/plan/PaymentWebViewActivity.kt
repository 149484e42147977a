/*
 * Loads the panel's plan page in a WebView with JavaScript and DOM storage enabled. After every
 * page load it asks PaymentBilling whether this plan and period are paid, and the first yes sets
 * RESULT_OK and finishes.
 */
package com.talvinor.android.plan

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import com.talvinor.android.R
import unnamed.ApiUrls
import unnamed.SystemInsetsHelper

/**
 * The panel's purchase page for one plan and period (extras plan_id, period). Finishes with
 * RESULT_OK once the billing service reports the payment done; closing it gives RESULT_CANCELED.
 */
class PaymentWebViewActivity : AppCompatActivity() {
    private var planId: Long = 0
    private var period: String = ""

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_web_view)
        SystemInsetsHelper.applyBottomSystemInsets(this)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(R.string.v2board_payment)
        }

        // Missing extras give 0 and an empty period, and these still build a page URL.
        planId = intent.getLongExtra("plan_id", 0)
        period = intent.getStringExtra("period").orEmpty()
        val webView = findViewById<WebView>(R.id.webView)
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // Each page the payment flow reaches is a chance that it has completed.
            override fun onPageFinished(view: WebView, url: String) = checkPaid()
        }
        // The plan id and period sit after '#' in the page's own route, so the page's script reads
        // them, not the server.
        webView.loadUrl("${ApiUrls.defaultUrl()}/#/plan/$planId?period=$period")
    }

    private fun checkPaid() {
        // isFinishing keeps a later page load, after the first success, from setting the result
        // and finishing again.
        if (!isFinishing && PaymentBilling.isPaid(planId, period)) {
            setResult(RESULT_OK)
            finish()
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        // No result is set here, so the caller sees RESULT_CANCELED.
        finish()
        return true
    }
}
