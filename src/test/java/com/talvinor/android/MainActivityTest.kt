package com.talvinor.android

import com.talvinor.android.auth.AccountInfoActivity
import com.talvinor.android.auth.LoginActivity
import com.talvinor.android.notice.NoticeListActivity
import com.talvinor.android.plan.PlanListActivity
import com.talvinor.android.ticket.TicketListActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.ProxyPreferences

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Test
    fun menuOpensTheAccountScreens() {
        ProxyPreferences.instance.resetState()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val activity = shadowOf(controller.get())
        fun opened(item: Int): String {
            activity.clickMenuItem(item)
            return activity.nextStartedActivity.component!!.className
        }
        assertEquals(LoginActivity::class.java.name, opened(R.id.action_account))
        ProxyPreferences.instance.isLoggedIn = true
        assertEquals(AccountInfoActivity::class.java.name, opened(R.id.action_account))
        assertEquals(NoticeListActivity::class.java.name, opened(R.id.action_notices))
        assertEquals(TicketListActivity::class.java.name, opened(R.id.action_tickets))
        assertEquals(PlanListActivity::class.java.name, opened(R.id.action_plans))
        ProxyPreferences.instance.resetState()
        controller.pause().stop().destroy()
    }
}
