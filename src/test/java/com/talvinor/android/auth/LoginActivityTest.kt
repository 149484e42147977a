/*
 * Covers the login screen from config fetch to result. It checks login with a custom email suffix,
 * registration with an invite code, input checks ahead of any network call, and the panel's own
 * refusal. The last test covers skipping. Each test opens the screen through openLogin, which
 * resets two settings first, so the values checked afterwards must have come from the config the
 * screen fetched.
 */
package com.talvinor.android.auth

import android.app.Activity
import android.view.View
import android.widget.AutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.talvinor.android.MainActivity
import com.talvinor.android.R
import com.talvinor.android.ScreenRule
import com.talvinor.android.click
import com.talvinor.android.shown
import com.talvinor.android.text
import com.talvinor.android.type
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import unnamed.ProxyPreferences

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {
    @get:Rule val screens = ScreenRule()
    /**
     * A getter rather than a stored value, so it reads whatever panel the rule holds when the test
     * runs.
     */
    private val panel get() = screens.panel

    private fun openLogin(): LoginActivity {
        ProxyPreferences.instance.setCliApiUrl("")
        // Zeroed so that the 60000 asserted later can only have come from the fetched config.
        MainActivity.RuntimeConfig.rewardTimeoutMs = 0
        val activity = screens.open(LoginActivity::class.java)
        // The login button turns enabled only after setup; the config assertions in the first test
        // depend on this wait.
        screens.waitUntil { activity.findViewById<View>(R.id.btnLogin).isEnabled }
        return activity
    }

    /**
     * Returns null when the layout shows no error, which is what the email check after a fixed
     * input expects.
     */
    private fun LoginActivity.error(id: Int) = findViewById<TextInputLayout>(id).error?.toString()

    @Test
    fun logsInWithCustomSuffixSyncsNodesAndClosesWithOk() {
        val activity = openLogin()
        // the fetched config carries the panel URL and the ad flags
        assertEquals(panel.baseUrl, activity.text(R.id.etServerUrl))
        assertEquals(60000L, MainActivity.RuntimeConfig.rewardTimeoutMs)

        activity.type(R.id.etEmail, "pro")
        val suffix = activity.findViewById<AutoCompleteTextView>(R.id.actvEmailSuffix)
        // Position 4 picks the fifth suffix entry, the one that reveals the custom-suffix field
        // checked next. The null views are accepted because the listener here only reads the
        // position.
        suffix.onItemClickListener.onItemClick(null, null, 4, 4)
        assertTrue(activity.shown(R.id.customSuffixLayout))
        activity.type(R.id.etCustomSuffix, "example.com")
        // The email typed is only the local part; the stored email asserted below is that part
        // joined with the custom suffix.
        activity.type(R.id.etPassword, "password123")
        activity.click(R.id.btnLogin)
        screens.waitUntil { activity.isFinishing }

        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("pro@example.com", ProxyPreferences.instance.email)
        // A pro login also syncs nodes, and the toast reports three of them.
        assertEquals(activity.getString(R.string.v2board_nodes_synced, 3), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun registersWithInviteCodeAfterMismatchedConfirmation() {
        val activity = openLogin()
        // Switching mode changes the title and shows the invite field, both of which register-only
        // input depends on.
        activity.click(R.id.tvSwitchMode)
        assertEquals(activity.getString(R.string.v2board_register_title), activity.text(R.id.tvTitle))
        assertTrue(activity.shown(R.id.inviteCodeLayout))

        activity.type(R.id.etEmail, "new@example.com")
        activity.type(R.id.etPassword, "secret12")
        activity.type(R.id.etConfirmPassword, "secret13")
        // A mismatched confirmation is caught locally: the screen stays open with the error on the
        // confirmation layout.
        activity.click(R.id.btnLogin)
        assertEquals(activity.getString(R.string.v2board_error_password_mismatch), activity.error(R.id.confirmPasswordLayout))

        activity.type(R.id.etConfirmPassword, "secret12")
        activity.type(R.id.etInviteCode, "WELCOME1")
        activity.click(R.id.btnLogin)
        screens.waitUntil { activity.isFinishing }
        // a new account has no plan, so no nodes: the screen still closes with OK
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("new@example.com", ProxyPreferences.instance.email)
    }

    @Test
    fun checksInputAndShowsThePanelsRefusal() {
        val activity = openLogin()
        // With every field empty, the email check runs first and reports on the email layout.
        activity.click(R.id.btnLogin)
        assertEquals(activity.getString(R.string.v2board_error_email_required), activity.error(R.id.emailLayout))

        activity.type(R.id.etEmail, "pro@example.com")
        // Five characters are refused as too short, while the eight-character passwords in the
        // other tests pass. The email error from the previous click is cleared at the same time.
        activity.type(R.id.etPassword, "12345")
        activity.click(R.id.btnLogin)
        assertNull(activity.error(R.id.emailLayout))
        assertEquals(activity.getString(R.string.v2board_error_password_too_short), activity.error(R.id.passwordLayout))

        activity.type(R.id.etPassword, "wrong-password")
        // Input that passes the local checks reaches the panel, whose refusal shows in tvError
        // while the screen stays open.
        activity.click(R.id.btnLogin)
        screens.waitUntil { activity.shown(R.id.tvError) }
        assertFalse(activity.isFinishing)
        assertTrue(activity.text(R.id.tvError).isNotEmpty())
    }

    @Test
    fun skipClosesWithoutResult() {
        val activity = openLogin()
        // Skip finishes the screen at once with a CANCELED result; no waiting is needed.
        activity.click(R.id.tvSkip)
        assertTrue(activity.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }
}
