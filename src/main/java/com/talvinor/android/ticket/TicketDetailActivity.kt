/*
 * Shows one support ticket and lets the user reply to it or close it. The id, subject, status and
 * level come from the launching intent's extras and fill the header. The full message thread and
 * current status are then fetched through V2BoardRepository in coroutines on lifecycleScope. The
 * integer ticketStatus drives the badge, the reply bar versus the closed notice, and whether the
 * close menu is inflated, with 2 meaning closed. A successful reply or close refreshes the screen
 * and sets RESULT_OK for the caller.
 */
package com.talvinor.android.ticket

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.button.MaterialButton
import com.talvinor.android.R
import com.talvinor.android.utils.SingleInstanceActivity
import kotlinx.coroutines.launch
import unnamed.MessageAdapter
import unnamed.SystemInsetsHelper
import unnamed.V2BoardRepository

class TicketDetailActivity : AppCompatActivity() {

    companion object {
        const val EXTRA_TICKET_ID = "ticket_id"
        const val EXTRA_TICKET_SUBJECT = "ticket_subject"
        const val EXTRA_TICKET_STATUS = "ticket_status"
        const val EXTRA_TICKET_LEVEL = "ticket_level"
    }

    /**
     * Falls back to 0 when the extra is missing, and is passed unchanged to every repository call.
     */
    private var ticketId: Long = 0
    /**
     * Holds 0 for pending, 1 for replied and 2 for closed, as mapped by getStatusName; it starts
     * from the intent extra and is later overwritten by closeTicket and loadMessages.
     */
    private var ticketStatus: Int = 0

    private lateinit var subjectText: TextView
    private lateinit var statusText: TextView
    private lateinit var levelText: TextView
    private lateinit var messageList: RecyclerView
    private lateinit var replyContainer: LinearLayout
    private lateinit var replyInput: EditText
    private lateinit var sendButton: MaterialButton
    private lateinit var closedText: TextView

    private lateinit var messageAdapter: MessageAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When this yields null, onCreate stops before setContentView, so none of the lateinit
        // views or the adapter are assigned.
        if (SingleInstanceActivity.ensureSingleInstance(this) == null) return
        setContentView(R.layout.activity_ticket_detail)
        SystemInsetsHelper.applyBottomSystemInsets(this)

        ticketId = intent.getLongExtra(EXTRA_TICKET_ID, 0)
        ticketStatus = intent.getIntExtra(EXTRA_TICKET_STATUS, 0)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(R.string.v2board_ticket_detail)
        }

        // Order matters: the lateinit views must be bound before anything touches them, and the
        // adapter must exist before loadMessages calls submitList.
        bindViews()
        setupMessageList()
        populateHeader()
        loadMessages()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Only show close option for non-closed tickets
        if (ticketStatus != 2) {
            // invalidateOptionsMenu reruns this method after a status change, so the close item
            // disappears once the ticket becomes closed.
            menuInflater.inflate(R.menu.ticket_detail_menu, menu)
        }
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_close) {
            showCloseDialog()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun bindViews() {
        subjectText = findViewById(R.id.tvSubject)
        statusText = findViewById(R.id.tvStatus)
        levelText = findViewById(R.id.tvLevel)
        messageList = findViewById(R.id.rvMessages)
        replyContainer = findViewById(R.id.replyContainer)
        replyInput = findViewById(R.id.etReply)
        sendButton = findViewById(R.id.btnSend)
        closedText = findViewById(R.id.tvClosed)

        sendButton.setOnClickListener { sendReply() }
    }

    private fun setupMessageList() {
        messageAdapter = MessageAdapter()
        messageList.layoutManager = LinearLayoutManager(this)
        messageList.adapter = messageAdapter
    }

    private fun populateHeader() {
        val subject = intent.getStringExtra(EXTRA_TICKET_SUBJECT) ?: ""
        // A missing level defaults to 1, and getPriorityName also maps any unknown value to
        // medium; for example, level 5 shows the medium label.
        val level = intent.getIntExtra(EXTRA_TICKET_LEVEL, 1)
        subjectText.text = subject
        levelText.text = getString(R.string.v2board_priority_label, getPriorityName(level))
        updateStatusUi()
    }

    private fun getPriorityName(level: Int): String = when (level) {
        0 -> getString(R.string.v2board_priority_low)
        1 -> getString(R.string.v2board_priority_medium)
        2 -> getString(R.string.v2board_priority_high)
        else -> getString(R.string.v2board_priority_medium)
    }

    private fun getStatusName(status: Int): String = when (status) {
        0 -> getString(R.string.v2board_status_pending)
        1 -> getString(R.string.v2board_status_replied)
        2 -> getString(R.string.v2board_status_closed)
        else -> getString(R.string.v2board_status_unknown)
    }

    private fun updateStatusUi() {
        statusText.text = getStatusName(ticketStatus)
        // Closed (2) and any unknown status share the plain bg_badge background.
        val statusBg = when (ticketStatus) {
            0 -> R.drawable.bg_badge_pending
            1 -> R.drawable.bg_badge_replied
            else -> R.drawable.bg_badge
        }
        statusText.setBackgroundResource(statusBg)

        // Only status 2 hides the reply bar; unknown statuses still allow replying.
        if (ticketStatus == 2) {
            replyContainer.visibility = View.GONE
            closedText.visibility = View.VISIBLE
        } else {
            replyContainer.visibility = View.VISIBLE
            closedText.visibility = View.GONE
        }
    }

    private fun showCloseDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.v2board_close_ticket_title)
            .setMessage(R.string.v2board_close_ticket_confirm)
            .setPositiveButton(R.string.v2board_confirm) { _, _ -> closeTicket() }
            .setNegativeButton(R.string.v2board_cancel, null)
            .show()
    }

    private fun sendReply() {
        // Trimming makes whitespace-only input such as "   " count as empty, so it is rejected
        // before any request is made.
        val message = replyInput.text.toString().trim()
        if (message.isEmpty()) {
            Toast.makeText(this, R.string.v2board_error_message_empty, Toast.LENGTH_SHORT).show()
            return
        }

        // The button stays disabled while the request runs, which stops repeated taps from sending
        // duplicates, and is re-enabled whether the reply succeeds or fails.
        sendButton.isEnabled = false
        lifecycleScope.launch {
            val result = V2BoardRepository.replyTicket(ticketId, message)
            sendButton.isEnabled = true
            if (result.isSuccess) {
                // The input is cleared only on success, so a failed reply keeps its text for
                // another try.
                replyInput.text.clear()
                setResult(RESULT_OK) // Mark that data changed
                // Re-fetching shows the new message and may also pick up a status change from the
                // server.
                loadMessages()
                Toast.makeText(this@TicketDetailActivity, R.string.v2board_reply_sent, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@TicketDetailActivity, R.string.v2board_reply_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun closeTicket() {
        lifecycleScope.launch {
            val result = V2BoardRepository.closeTicket(ticketId)
            if (result.isSuccess) {
                // The status is set locally rather than re-fetched, and then the reply bar, the
                // badge and the menu are refreshed from it.
                ticketStatus = 2
                updateStatusUi()
                setResult(RESULT_OK) // Mark that data changed
                invalidateOptionsMenu()
                Toast.makeText(this@TicketDetailActivity, R.string.v2board_ticket_closed, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this@TicketDetailActivity, R.string.v2board_close_failed, Toast.LENGTH_SHORT).show()
            }
        }
    }

    private fun loadMessages() {
        lifecycleScope.launch {
            // On failure, or on a null detail, nothing on screen changes and no message is shown.
            val result = V2BoardRepository.getTicketDetail(ticketId)
            if (result.isSuccess) {
                val detail = result.getOrNull()
                if (detail != null) {
                    // Update status if changed
                    if (detail.status != ticketStatus) {
                        // The menu is invalidated as well because the close item depends on the
                        // status.
                        ticketStatus = detail.status
                        updateStatusUi()
                        invalidateOptionsMenu()
                    }
                    val messages = detail.messages
                    // A null message list leaves the current list as it is, while an empty list
                    // clears it without scrolling.
                    if (messages != null) {
                        messageAdapter.submitList(messages)
                        if (messages.isNotEmpty()) {
                            // Jumps to the newest entry; for example, 4 messages scroll to
                            // position 3.
                            messageList.scrollToPosition(messages.size - 1)
                        }
                    }
                }
            }
        }
    }
}
