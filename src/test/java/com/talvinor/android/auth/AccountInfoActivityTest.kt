/*
 * Drives the account screen against the panel server that ScreenRule serves. It checks the full
 * path for a paid account: the cached state is cleared, the stored email shows first, and a silent
 * refresh fills the badge and avatar. It then covers a manual refresh and logout through the
 * confirmation dialog. A free account is checked for the subscribe button leading to the plan
 * list.
 */
package com.talvinor.android.auth

import android.app.Activity
import android.app.AlertDialog
import android.widget.ImageView
import com.talvinor.android.R
import com.talvinor.android.ScreenRule
import com.talvinor.android.click
import com.talvinor.android.plan.PlanListActivity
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import unnamed.ProxyPreferences
import unnamed.V2BoardRepository

@RunWith(RobolectricTestRunner::class)
class AccountInfoActivityTest {
    @get:Rule val screens = ScreenRule()

    @Test
    fun refreshesShowsProAccountAndLogsOutAfterConfirming() {
        screens.signIn()
        // Without this, info cached by an earlier test would fill the screen at once and the
        // silent refresh would go unobserved.
        V2BoardRepository.clearCache()
        val activity = screens.open(AccountInfoActivity::class.java)
        // no cached info: the stored email shows while a silent refresh runs
        assertEquals("pro@example.com", activity.text(R.id.tvEmail))
        // A non-empty badge marks the end of the silent refresh; the assertions below depend on
        // its result.
        screens.waitUntil { activity.text(R.id.tvBadge).isNotEmpty() }
        assertEquals("PRO", activity.text(R.id.tvBadge))
        // A pro account gets no subscribe button; the free-account test below shows the opposite.
        assertFalse(activity.shown(R.id.btnSubscribe))
        assertTrue(activity.text(R.id.tvUsedTraffic).isNotEmpty())
        // the panel's avatar, fitted to the 80 dp view, replaces the 48 px placeholder (the error drawable is that image too)
        screens.waitUntil { activity.findViewById<ImageView>(R.id.ivAvatar).drawable.intrinsicWidth == 80 }

        activity.click(R.id.btnRefresh)
        // Waits for any toast at all, then checks it is the success text rather than an error.
        screens.waitUntil { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.v2board_refresh_success), ShadowToast.getTextOfLatestToast())

        activity.click(R.id.btnLogout)
        // Logging out takes two steps: the button only opens the dialog, and nothing is cleared
        // until the positive button is pressed.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        screens.waitUntil { activity.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        // The screen closes with OK and the signed-in flag in preferences is cleared, so the
        // caller can react to both.
        assertFalse(ProxyPreferences.instance.isLoggedIn)
    }

    @Test
    fun freeAccountIsOfferedPlans() {
        screens.signIn("free@example.com")
        val activity = screens.open(AccountInfoActivity::class.java)
        screens.waitUntil { activity.text(R.id.tvBadge).isNotEmpty() }
        assertEquals("FREE", activity.text(R.id.tvBadge))
        activity.click(R.id.btnSubscribe)
        // Subscribe only starts the plan list; the account screen stays as it is.
        assertEquals(PlanListActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
