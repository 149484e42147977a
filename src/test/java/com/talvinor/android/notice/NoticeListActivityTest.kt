/*
 * Covers the notice list and detail screens against the panel server. The last-read id is set
 * before opening, so new notices can be told apart from old ones. The recycler is laid out by hand
 * before its rows are read. Clicking a row starts the detail screen, which the test opens with the
 * captured intent.
 */
package com.talvinor.android.notice

import android.view.View
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.talvinor.android.R
import com.talvinor.android.ScreenRule
import com.talvinor.android.shown
import com.talvinor.android.text
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ProxyPreferences

@RunWith(RobolectricTestRunner::class)
class NoticeListActivityTest {
    @get:Rule val screens = ScreenRule()

    @Test
    fun listsPublishedNoticesMarksNewOnesAndOpensOne() {
        screens.signIn()
        // Notices with an id above 1 count as new and get the unread dot.
        ProxyPreferences.instance.lastReadNoticeId = 1
        val activity = screens.open(NoticeListActivity::class.java)
        // The refresh layout only shows once loading has ended, so the rows read below come from
        // the loaded data.
        screens.waitUntil { activity.shown(R.id.swipeRefresh) }
        val list = activity.findViewById<RecyclerView>(R.id.rvNotices)
        // Rows exist only after measure and layout; without this, childCount would be 0.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        assertEquals(2, list.childCount) // the unpublished draft is left out
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // Rows are found by title rather than position, since the test does not depend on their
        // order.
        val maintenance = rows.single { it.findViewById<TextView>(R.id.tvNoticeTitle).text == "Maintenance" }
        val welcome = rows.single { it != maintenance }
        assertTrue(maintenance.findViewById<View>(R.id.unreadDot).isVisible)
        assertFalse(welcome.findViewById<View>(R.id.unreadDot).isVisible)
        // The stored last-read id rises to 2, the highest shown id, so reopening the list would
        // mark nothing as new.
        assertEquals(2L, ProxyPreferences.instance.lastReadNoticeId) // shown notices count as read

        maintenance.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        // The detail screen is opened from the intent the list started, so its title and content
        // come from that intent's extras or the data they point to.
        val detail = screens.open(NoticeDetailActivity::class.java, intent)
        assertEquals("Maintenance", detail.text(R.id.tvTitle))
        assertEquals("Nodes restart tonight.", detail.text(R.id.tvContent))
        // A notice without an image hides the image view.
        assertFalse(detail.shown(R.id.ivImage))
    }

    @Test
    fun failureShowsError() {
        val activity = screens.open(NoticeListActivity::class.java) // not signed in
        // Without sign-in the load fails and the error container shows the generic load-failed
        // text.
        screens.waitUntil { activity.shown(R.id.errorContainer) }
        assertEquals(activity.getString(R.string.v2board_load_failed), activity.text(R.id.tvError))
    }
}
