/*
 * Follows a purchase from plan list to payment page and back. A period button starts the payment
 * screen for a result, and the payment screen loads the panel's plan page. Only a page load that
 * finds the order reported as paid closes it with OK, which in turn closes the plan list with OK.
 * The second test covers the error, retry and empty states.
 */
package com.talvinor.android.plan

import android.app.Activity
import android.view.ViewGroup
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.talvinor.android.R
import com.talvinor.android.ScreenRule
import com.talvinor.android.click
import com.talvinor.android.shown
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PlanListActivityTest {
    @get:Rule val screens = ScreenRule()
    private val panel get() = screens.panel

    @Test
    fun periodOpensPaymentAndOnlyAReportedPaymentClosesWithOk() {
        screens.signIn()
        val plans = screens.open(PlanListActivity::class.java)
        screens.waitUntil { plans.shown(R.id.swipeRefresh) }
        val list = plans.findViewById<RecyclerView>(R.id.rvPlans)
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        // The adapter count is used rather than childCount, and it shows the plan hidden on the
        // panel is left out.
        assertEquals(1, list.adapter!!.itemCount) // the hidden plan is not listed
        val row = list.getChildAt(0)
        val periods = row.findViewById<ViewGroup>(R.id.periodContainer)
        assertEquals(3, periods.childCount) // month, quarter, year
        // The first of the three period buttons is the monthly one, matching the period extra
        // checked next.
        periods.getChildAt(0).performClick()

        val request = shadowOf(plans).nextStartedActivityForResult
        assertEquals(1L, request.intent.getLongExtra("plan_id", 0))
        assertEquals("month_price", request.intent.getStringExtra("period"))
        val payment = screens.open(PaymentWebViewActivity::class.java, request.intent)
        val webView = payment.findViewById<WebView>(R.id.webView)
        val url = shadowOf(webView).lastLoadedUrl
        // The page URL is the panel base URL followed by /#/plan/<plan_id>?period=<period>, here
        // plan 1 and month_price.
        assertEquals("${panel.baseUrl}/#/plan/1?period=month_price", url)

        // Every finished page load asks for the payment state; at this point the order is reported
        // as unpaid, so nothing closes.
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertFalse(payment.isFinishing) // the billing stand-in answers unpaid
        // After the order is marked paid, the same page-finished call closes the screen with OK.
        PaymentBilling.markPaid(1, "month_price")
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        assertTrue(payment.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(payment).resultCode)

        // Hands the payment result back to the plan list by hand, and the list then finishes with
        // OK.
        shadowOf(plans).receiveResult(request.intent, Activity.RESULT_OK, null)
        assertTrue(plans.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(plans).resultCode)
    }

    @Test
    fun failureOffersRetryAndNoPlansShowEmpty() {
        val plans = screens.open(PlanListActivity::class.java) // not signed in
        screens.waitUntil { plans.shown(R.id.errorContainer) }

        screens.signIn()
        // Sign-in comes before the retry so the second load succeeds. Every plan's show is set to
        // 0 on the server, so the load returns no visible plans and the empty state replaces the
        // error.
        panel.server.data().getAsJsonArray("plans").forEach { it.asJsonObject.addProperty("show", 0) }
        plans.click(R.id.btnRetry)
        screens.waitUntil { plans.shown(R.id.emptyContainer) }
        assertFalse(plans.shown(R.id.errorContainer))
    }
}
