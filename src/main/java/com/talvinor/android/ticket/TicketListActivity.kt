/*
 * Lists the user's tickets from V2BoardRepository in a RecyclerView and keeps exactly one of four
 * views showing: loading, error, empty or the swipe-to-refresh list. Loads run in lifecycleScope
 * on create, on retry, on swipe, and when the detail or create screen returns RESULT_OK. Both
 * screens are started for result with the same request code. Rows are diffed by ticket id, and a
 * tap passes the ticket's id, subject, status and level to the detail screen.
 */
package com.talvinor.android.ticket

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.talvinor.android.R
import com.talvinor.android.utils.SingleInstanceActivity
import kotlinx.coroutines.launch
import unnamed.formatPanelTime
import unnamed.SystemInsetsHelper
import unnamed.Ticket
import unnamed.V2BoardRepository

/**
 * The user's tickets: a tap opens the detail, the menu opens a new ticket; the list reloads when
 * either returns RESULT_OK.
 */
class TicketListActivity : AppCompatActivity() {
    private lateinit var loadingContainer: LinearLayout
    private lateinit var errorContainer: LinearLayout
    private lateinit var emptyContainer: LinearLayout
    private lateinit var errorText: TextView
    private lateinit var swipeRefresh: SwipeRefreshLayout
    /**
     * Created with the activity, before onCreate runs; its callback opens the tapped ticket.
     */
    private val adapter = TicketAdapter { openTicket(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // On a null result onCreate stops here, before any view or lateinit field is set.
        if (SingleInstanceActivity.ensureSingleInstance(this) == null) return
        setContentView(R.layout.activity_ticket_list)
        SystemInsetsHelper.applyBottomSystemInsets(this)
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(R.string.v2board_tickets)
        }

        loadingContainer = findViewById(R.id.loadingContainer)
        errorContainer = findViewById(R.id.errorContainer)
        emptyContainer = findViewById(R.id.emptyContainer)
        errorText = findViewById(R.id.tvError)
        swipeRefresh = findViewById(R.id.swipeRefresh)
        val list = findViewById<RecyclerView>(R.id.rvTickets)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        findViewById<Button>(R.id.btnRetry).setOnClickListener { loadTickets() }
        swipeRefresh.setOnRefreshListener { loadTickets() }
        loadTickets()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.ticket_list_menu, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_new_ticket) {
            // Started for result so a newly created ticket can trigger a reload in
            // onActivityResult.
            startActivityForResult(Intent(this, CreateTicketActivity::class.java), REQUEST_CHANGE)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CHANGE && resultCode == RESULT_OK) loadTickets()
    }

    private fun loadTickets() {
        // As in the notice list, the full-screen spinner shows only while nothing is listed.
        if (adapter.itemCount == 0) showState(loadingContainer)
        // lifecycleScope cancels the load when the activity is destroyed, so the callbacks never
        // touch views of a dead activity.
        lifecycleScope.launch {
            val result = V2BoardRepository.getTickets()
            // Cleared on either outcome, which ends the pull-to-refresh spinner.
            swipeRefresh.isRefreshing = false
            result.onSuccess { tickets ->
                adapter.submitList(tickets)
                // An empty result replaces any earlier rows with the empty view.
                showState(if (tickets.isEmpty()) emptyContainer else swipeRefresh)
            }.onFailure {
                errorText.text = getString(R.string.v2board_load_failed)
                // The error view hides the list even while earlier rows remain in the adapter. A
                // later load then skips the full-screen spinner, because itemCount is still above
                // 0.
                showState(errorContainer)
            }
        }
    }

    /** Makes exactly one of the loading, error, empty and list views visible. */
    private fun showState(visible: View) {
        for (view in listOf(loadingContainer, errorContainer, emptyContainer, swipeRefresh)) {
            // The comparison is by identity, and swipeRefresh stands for the list.
            view.isVisible = view === visible
        }
    }

    private fun openTicket(ticket: Ticket) {
        val intent = Intent(this, TicketDetailActivity::class.java)
        // The detail screen reads these fields from extras and does not need to fetch them first.
        intent.putExtra(TicketDetailActivity.EXTRA_TICKET_ID, ticket.id)
        intent.putExtra(TicketDetailActivity.EXTRA_TICKET_SUBJECT, ticket.subject)
        intent.putExtra(TicketDetailActivity.EXTRA_TICKET_STATUS, ticket.status)
        intent.putExtra(TicketDetailActivity.EXTRA_TICKET_LEVEL, ticket.level)
        startActivityForResult(intent, REQUEST_CHANGE)
    }

    private class TicketAdapter(private val onClick: (Ticket) -> Unit) :
        ListAdapter<Ticket, TicketAdapter.ViewHolder>(object : DiffUtil.ItemCallback<Ticket>() {
            /**
             * The same id means the same row; equal contents under Ticket's equals skip the
             * rebind.
             */
            override fun areItemsTheSame(a: Ticket, b: Ticket) = a.id == b.id
            override fun areContentsTheSame(a: Ticket, b: Ticket) = a == b
        }) {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ticket, parent, false))

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val ticket = getItem(position)
            val context = holder.itemView.context
            holder.subject.text = ticket.subject
            holder.status.text = context.getString(
                when (ticket.status) {
                    0 -> R.string.v2board_status_pending
                    1 -> R.string.v2board_status_replied
                    2 -> R.string.v2board_status_closed
                    else -> R.string.v2board_status_unknown
                }
            )
            holder.time.text = formatPanelTime(ticket.updatedAt)
            // The listener is set on every bind, so a recycled row opens the ticket it now shows.
            holder.itemView.setOnClickListener { onClick(ticket) }
        }

        class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            val subject: TextView = view.findViewById(R.id.tvTicketSubject)
            val status: TextView = view.findViewById(R.id.tvTicketStatus)
            val time: TextView = view.findViewById(R.id.tvTicketTime)
        }
    }

    companion object {
        /**
         * One code for both the detail and the create screen, since either one's RESULT_OK means
         * reload.
         */
        private const val REQUEST_CHANGE = 1
    }
}
