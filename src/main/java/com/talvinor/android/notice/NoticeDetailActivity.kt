/*
 * Shows one notice passed entirely in Intent extras. Nothing is fetched except the image, which
 * Glide loads into the ImageView.
 */
package com.talvinor.android.notice

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.bumptech.glide.Glide
import com.talvinor.android.R
import unnamed.SystemInsetsHelper

/**
 * One notice: title, time, content and image, from the extras NoticeListActivity puts.
 */
class NoticeDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notice_detail)
        SystemInsetsHelper.applyBottomSystemInsets(this)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(R.string.v2board_notices)
        }

        // Missing extras show as empty text rather than null.
        findViewById<TextView>(R.id.tvTitle).text = intent.getStringExtra("notice_title").orEmpty()
        findViewById<TextView>(R.id.tvTime).text = intent.getStringExtra("notice_time").orEmpty()
        findViewById<TextView>(R.id.tvContent).text = intent.getStringExtra("notice_content").orEmpty()
        val image = findViewById<ImageView>(R.id.ivImage)
        val imgUrl = intent.getStringExtra("notice_img_url")
        // Without an image URL the view leaves the layout, so no empty gap remains.
        if (imgUrl.isNullOrEmpty()) {
            image.visibility = View.GONE
        } else {
            Glide.with(this).load(imgUrl).into(image)
        }
    }

    /**
     * Up closes this screen and returns to whichever activity started it.
     */
    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }
}
