/*
 * Collects a subject, a message and a priority for a support ticket and submits them through
 * V2BoardRepository.createTicket. Input is checked only when submit is tapped. While the request
 * runs, an overlay is shown and the submit button is disabled. On success it shows a toast,
 * returns RESULT_OK and closes; on failure it shows a toast and keeps the typed input for another
 * try.
 */
package com.talvinor.android.ticket

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.google.android.material.textfield.TextInputEditText
import com.talvinor.android.R
import com.talvinor.android.utils.SingleInstanceActivity
import kotlinx.coroutines.launch
import unnamed.V2BoardRepository
import unnamed.SystemInsetsHelper

/**
 * 工单创建页面
 */
class CreateTicketActivity : AppCompatActivity() {

    /** 主题输入框 */
    private lateinit var subjectInput: TextInputEditText
    /** 问题描述 */
    private lateinit var messageInput: TextInputEditText
    /** 优先级选择组 */
    private lateinit var priorityGroup: ChipGroup
    /** 低优先级 */
    private lateinit var lowPriorityChip: Chip
    /** 中优先级 */
    private lateinit var mediumPriorityChip: Chip
    /** 高优先级 */
    private lateinit var highPriorityChip: Chip
    /** 提交按钮 */
    private lateinit var submitButton: Button
    /** 加载蒙层 */
    private lateinit var loadingOverlay: FrameLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // When ensureSingleInstance returns null, onCreate stops before any view is bound or any
        // listener is attached.
        if (SingleInstanceActivity.ensureSingleInstance(this) == null) return

        setContentView(R.layout.activity_create_ticket)

        SystemInsetsHelper.applyBottomSystemInsets(this)

        // 设置工具栏
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(R.string.v2board_new_ticket)
        }

        // bindViews must run first, because setupSubmitButton attaches its listener to the
        // submitButton field.
        bindViews()
        setupSubmitButton()
    }

    private fun bindViews() {
        subjectInput = findViewById(R.id.etSubject)
        messageInput = findViewById(R.id.etMessage)
        priorityGroup = findViewById(R.id.chipGroupPriority)
        lowPriorityChip = findViewById(R.id.chipLow)
        mediumPriorityChip = findViewById(R.id.chipMedium)
        highPriorityChip = findViewById(R.id.chipHigh)
        submitButton = findViewById(R.id.btnSubmit)
        loadingOverlay = findViewById(R.id.loadingOverlay)
    }

    /**
     * 设置提交按钮
     */
    private fun setupSubmitButton() {
        submitButton.setOnClickListener {
            submitTicket()
        }
    }

    /**
     * 提交工单
     */
    private fun submitTicket() {
        // Trimming makes whitespace-only input count as empty.
        val subject = subjectInput.text.toString().trim()
        val message = messageInput.text.toString().trim()

        // The subject is checked first, so when both fields are blank only the subject error
        // shows; the message is checked on the next tap.
        if (subject.isEmpty()) {
            subjectInput.error = getString(R.string.v2board_error_subject_empty)
            subjectInput.requestFocus()
            return
        }

        if (message.isEmpty()) {
            messageInput.error = getString(R.string.v2board_error_message_empty)
            messageInput.requestFocus()
            return
        }

        val level = getPriority()

        // The button is disabled before the coroutine starts, so a second tap cannot start a
        // duplicate request while one is pending.
        setLoading(true)
        lifecycleScope.launch {
            val result = V2BoardRepository.createTicket(subject, message, level)
            // Cleared before branching so the overlay hides and the button re-enables whatever the
            // result.
            setLoading(false)

            result
                .onSuccess {
                    Toast.makeText(this@CreateTicketActivity, R.string.v2board_ticket_created, Toast.LENGTH_SHORT).show()
                    setResult(RESULT_OK)
                    finish()
                }
                .onFailure {
                    // On failure the fields stay filled, so tapping submit again resends the same
                    // subject, message and priority.
                    Toast.makeText(this@CreateTicketActivity, R.string.v2board_create_failed, Toast.LENGTH_SHORT).show()
                }
        }
    }

    /**
     * 获取当前优先级
     */
    private fun getPriority(): Int {
        // Maps the checked chip to a level from 0 to 2. With no chip checked, checkedChipId is
        // View.NO_ID, which falls to the else branch and gives 1, the same as medium.
        return when (priorityGroup.checkedChipId) {
            R.id.chipLow -> 0
            R.id.chipMedium -> 1
            R.id.chipHigh -> 2
            else -> 1
        }
    }

    /**
     * 设置加载状态
     */
    private fun setLoading(loading: Boolean) {
        loadingOverlay.visibility = if (loading) View.VISIBLE else View.GONE
        submitButton.isEnabled = !loading
    }

    override fun onSupportNavigateUp(): Boolean {
        // Finishes without a result, so the caller receives RESULT_CANCELED.
        finish()
        return true
    }
}
