/*
 * Covers the support ticket screens against the panel server: creating a ticket with a chosen
 * priority, the list starting detail and create screens for results, and the detail screen sending
 * a reply and closing the ticket. Results are checked both on screen and through
 * V2BoardRepository, whose calls are run with runBlocking so the server's state can be read
 * directly.
 */
package com.talvinor.android.ticket

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.chip.ChipGroup
import com.talvinor.android.R
import com.talvinor.android.ScreenRule
import com.talvinor.android.click
import com.talvinor.android.shown
import com.talvinor.android.text
import com.talvinor.android.type
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import unnamed.V2BoardRepository

@RunWith(RobolectricTestRunner::class)
class TicketScreensTest {
    @get:Rule val screens = ScreenRule()

    @Test
    fun createsTicketWithChosenPriority() {
        screens.signIn()
        val activity = screens.open(CreateTicketActivity::class.java)
        // An empty subject is rejected on the subject field itself, before any request is made.
        activity.click(R.id.btnSubmit)
        assertEquals(activity.getString(R.string.v2board_error_subject_empty), activity.findViewById<EditText>(R.id.etSubject).error)

        activity.type(R.id.etSubject, "Cannot connect")
        activity.type(R.id.etMessage, "Japan 01 times out.")
        // Checking the chip by id is what sets the priority sent with the ticket.
        activity.findViewById<ChipGroup>(R.id.chipGroupPriority).check(R.id.chipHigh)
        activity.click(R.id.btnSubmit)
        screens.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // Reads the tickets back from the server and picks the new one by subject.
        val created = runBlocking { V2BoardRepository.getTickets() }.getOrThrow().single { it.subject == "Cannot connect" }
        // The high chip maps to level 2.
        assertEquals(2, created.level)
    }

    @Test
    fun listOpensDetailAndNewTicketAndReloadsOnOk() {
        screens.signIn()
        val activity = screens.open(TicketListActivity::class.java)
        screens.waitUntil { activity.shown(R.id.swipeRefresh) }
        val list = activity.findViewById<RecyclerView>(R.id.rvTickets)
        // Rows exist only after measure and layout; the first row is then clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(0).performClick()
        // The detail screen is started for a result, with id, subject, status and level passed as
        // extras so it can show them before loading.
        val detail = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(TicketDetailActivity::class.java.name, detail.component!!.className)
        assertEquals(1L, detail.getLongExtra(TicketDetailActivity.EXTRA_TICKET_ID, 0))
        assertEquals("Slow node", detail.getStringExtra(TicketDetailActivity.EXTRA_TICKET_SUBJECT))
        assertEquals(1, detail.getIntExtra(TicketDetailActivity.EXTRA_TICKET_STATUS, -1))
        assertEquals(1, detail.getIntExtra(TicketDetailActivity.EXTRA_TICKET_LEVEL, -1))

        shadowOf(activity).clickMenuItem(R.id.action_new_ticket)
        val create = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(CreateTicketActivity::class.java.name, create.component!!.className)
        // The second ticket is created straight on the server, so a reload is the only way the
        // list can show it.
        runBlocking { V2BoardRepository.createTicket("Second", "Another one", 0) }
        // An OK result from the create screen makes the list reload, and the wait passes once that
        // reload returns both tickets.
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, Intent())
        screens.waitUntil { list.adapter!!.itemCount == 2 }
    }

    @Test
    fun detailShowsMessagesRepliesAndClosesAfterConfirming() {
        screens.signIn()
        // The extras match the first ticket from the list test, which is what the detail screen
        // expects to receive.
        val intent = Intent().putExtra(TicketDetailActivity.EXTRA_TICKET_ID, 1L).putExtra(TicketDetailActivity.EXTRA_TICKET_SUBJECT, "Slow node")
            .putExtra(TicketDetailActivity.EXTRA_TICKET_STATUS, 1).putExtra(TicketDetailActivity.EXTRA_TICKET_LEVEL, 1)
        val activity = screens.open(TicketDetailActivity::class.java, intent)
        val messages = activity.findViewById<RecyclerView>(R.id.rvMessages)
        // The ticket starts with two messages on the server.
        screens.waitUntil { messages.adapter!!.itemCount == 2 }
        assertEquals("Slow node", activity.text(R.id.tvSubject))

        activity.click(R.id.btnSend)
        // An empty reply only shows a toast; the message count stays at two.
        assertEquals(activity.getString(R.string.v2board_error_message_empty), ShadowToast.getTextOfLatestToast())
        activity.type(R.id.etReply, "Thanks, better now.")
        activity.click(R.id.btnSend)
        // A sent reply appears as the third message once the screen reloads.
        screens.waitUntil { messages.adapter!!.itemCount == 3 }

        shadowOf(activity).clickMenuItem(R.id.action_close)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // A closed ticket shows the closed label, hides the reply box, shows the closed status
        // text and sets an OK result so the list can reload.
        screens.waitUntil { activity.shown(R.id.tvClosed) }
        assertFalse(activity.shown(R.id.replyContainer))
        assertEquals(activity.getString(R.string.v2board_status_closed), activity.text(R.id.tvStatus))
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // On the server, the closed ticket has status 2.
        assertEquals(2, runBlocking { V2BoardRepository.getTicketDetail(1) }.getOrThrow().status)
    }
}
