/*
 * Drives a sign-in and sign-up screen for a V2Board account. It joins a typed email prefix with a
 * chosen or custom domain suffix, validates the address and password, then calls V2BoardRepository
 * to log in or register. On creation it reads the starting mode from an intent extra, fetches
 * remote config, and then restores the saved server URL and email. The shared flags registerMode
 * and customSuffixMode steer the button handler, address building and validation. On success it
 * fetches user info, syncs nodes, returns RESULT_OK and finishes.
 */
package com.talvinor.android.auth

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.lifecycleScope
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.talvinor.android.R
import com.talvinor.android.utils.SingleInstanceActivity
import com.talvinor.android.v2board.V2BoardApiException
import kotlinx.coroutines.launch
import unnamed.ApiUrls
import unnamed.ProConfigManager
import unnamed.ProxyPreferences
import unnamed.V2BoardRepository
import unnamed.SystemInsetsHelper

class LoginActivity : AppCompatActivity() {
    private lateinit var titleText: TextView
    private lateinit var subtitleText: TextView
    private lateinit var serverUrlInput: TextInputEditText
    private lateinit var serverUrlLayout: TextInputLayout
    private lateinit var emailLayout: TextInputLayout
    private lateinit var emailInput: TextInputEditText
    private lateinit var emailSuffixLayout: TextInputLayout
    private lateinit var emailSuffixInput: AutoCompleteTextView
    private lateinit var customSuffixLayout: TextInputLayout
    private lateinit var customSuffixInput: TextInputEditText
    private lateinit var passwordLayout: TextInputLayout
    private lateinit var passwordInput: TextInputEditText
    private lateinit var confirmPasswordLayout: TextInputLayout
    private lateinit var confirmPasswordInput: TextInputEditText
    private lateinit var inviteCodeLayout: TextInputLayout
    private lateinit var inviteCodeInput: TextInputEditText
    private lateinit var loginButton: Button
    private lateinit var progressBar: ProgressBar
    private lateinit var errorText: TextView
    private lateinit var switchModeText: TextView
    private lateinit var skipText: TextView

    /**
     * Picks whether the main button calls register() or login() and whether the confirm-password
     * and invite fields are shown. It starts from the intent extra and is flipped by toggleMode.
     */
    private var registerMode = false
    /**
     * True when the last dropdown entry is picked, or when a restored email has an unlisted
     * domain. While true, buildEmailAddress and validateInput read the custom suffix field instead
     * of the dropdown.
     */
    private var customSuffixMode = false

    private val emailSuffixes = listOf(
        "@qq.com",
        "@gmail.com",
        "@163.com",
        "@126.com",
        "@custom"
    )

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val acquired = SingleInstanceActivity.ensureSingleInstance(this)
        // On null, onCreate returns before setContentView, so no lateinit view is bound and later
        // code must not touch them.
        if (acquired == null) return

        setContentView(R.layout.activity_login)
        SystemInsetsHelper.applyBottomSystemInsets(this)

        registerMode = intent.getBooleanExtra("start_in_register_mode", false)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setHomeAsUpIndicator(R.drawable.ic_navigation_close)
            title = getString(
                if (registerMode) R.string.v2board_register_title
                else R.string.v2board_login_title
            )
        }

        // bindViews must run first, because the listeners, the restore step in loadConfig and
        // updateModeUi all use the lateinit views it assigns.
        bindViews()
        setClickListeners()
        loadConfig()
        updateModeUi()
    }

    override fun onSupportNavigateUp(): Boolean {
        finish()
        return true
    }

    private fun bindViews() {
        titleText = findViewById(R.id.tvTitle)
        subtitleText = findViewById(R.id.tvSubtitle)
        serverUrlLayout = findViewById(R.id.serverUrlLayout)
        serverUrlInput = findViewById(R.id.etServerUrl)
        emailLayout = findViewById(R.id.emailLayout)
        emailInput = findViewById(R.id.etEmail)
        emailSuffixLayout = findViewById(R.id.emailSuffixLayout)
        emailSuffixInput = findViewById(R.id.actvEmailSuffix)
        customSuffixLayout = findViewById(R.id.customSuffixLayout)
        customSuffixInput = findViewById(R.id.etCustomSuffix)
        passwordLayout = findViewById(R.id.passwordLayout)
        passwordInput = findViewById(R.id.etPassword)
        confirmPasswordLayout = findViewById(R.id.confirmPasswordLayout)
        confirmPasswordInput = findViewById(R.id.etConfirmPassword)
        inviteCodeLayout = findViewById(R.id.inviteCodeLayout)
        inviteCodeInput = findViewById(R.id.etInviteCode)
        loginButton = findViewById(R.id.btnLogin)
        progressBar = findViewById(R.id.progressBar)
        errorText = findViewById(R.id.tvError)
        switchModeText = findViewById(R.id.tvSwitchMode)
        skipText = findViewById(R.id.tvSkip)

        // The skip link is shown unless the caller passes false explicitly.
        val showSkip = intent.getBooleanExtra("show_skip", true)
        skipText.visibility = if (showSkip) View.VISIBLE else View.GONE

        setupEmailSuffixDropdown()
    }

    private fun setupEmailSuffixDropdown() {
        val suffixAdapter = ArrayAdapter(
            this,
            android.R.layout.simple_dropdown_item_1line,
            emailSuffixes.map {
                // The sentinel is replaced by a localized label for display, while real suffixes
                // are shown as they are. This is why lookups elsewhere map display text back to
                // positions.
                if (it == "@custom") getString(R.string.v2board_email_suffix_custom)
                else it
            }
        )
        emailSuffixInput.setAdapter(suffixAdapter)
        // Passing false stops AutoCompleteTextView from filtering, so setting the initial text
        // does not narrow or pop up the list.
        emailSuffixInput.setText(
            emailSuffixes[0].let {
                if (it == "@custom") getString(R.string.v2board_email_suffix_custom)
                else it
            },
            false
        )

        emailSuffixInput.setOnItemClickListener { _, _, position, _ ->
            val isCustom = position == emailSuffixes.size - 1
            customSuffixMode = isCustom
            customSuffixLayout.visibility = if (isCustom) View.VISIBLE else View.GONE
            // Clears leftover custom text so that switching back and forth does not carry a stale
            // domain.
            if (!isCustom) customSuffixInput.text?.clear()
        }
    }

    private fun setClickListeners() {
        loginButton.setOnClickListener {
            if (registerMode) register() else login()
        }
        switchModeText.setOnClickListener { toggleMode() }
        skipText.setOnClickListener { finish() }
    }

    private fun clearErrors() {
        emailLayout.error = null
        customSuffixLayout.error = null
        passwordLayout.error = null
        confirmPasswordLayout.error = null
        inviteCodeLayout.error = null
        errorText.visibility = View.GONE
    }

    private fun buildEmailAddress(): String {
        val prefix = emailInput.text?.toString()?.trim().orEmpty()
        if (prefix.isEmpty()) return ""
        if (prefix.contains("@")) return prefix

        val suffix = if (!customSuffixMode) {
            val selectedText = emailSuffixInput.text.toString()
            val idx = emailSuffixes.indexOfFirst { suffix ->
                suffix == selectedText
            }
            // If the dropdown text matches no real suffix, for example freely typed text or the
            // custom label, the address falls back to the first entry.
            if (idx in 0 until emailSuffixes.size - 1) emailSuffixes[idx] else emailSuffixes[0]
        } else {
            val custom = customSuffixInput.text?.toString()?.trim().orEmpty()
            if (custom.isEmpty()) ""
            else if (custom.startsWith("@")) custom else "@$custom"
        }

        return "$prefix$suffix"
    }

    private fun restoreSavedEmail() {
        val savedUrl = ApiUrls.defaultUrl()
        serverUrlInput.setText(savedUrl)

        val savedEmail = ProxyPreferences.instance.email
        if (savedEmail.isNotEmpty() && savedEmail.contains("@")) {
            val atIndex = savedEmail.indexOf("@")
            val prefix = savedEmail.substring(0, atIndex)
            val suffix = savedEmail.substring(atIndex)
            emailInput.setText(prefix)

            val suffixDisplay = emailSuffixes.map {
                if (it == "@custom") getString(R.string.v2board_email_suffix_custom) else it
            }
            val matchIndex = emailSuffixes.indexOf(suffix)
            // The range excludes the last index, so a saved suffix that equals the sentinel
            // literally is handled as custom.
            if (matchIndex in 0 until emailSuffixes.size - 1) {
                emailSuffixInput.setText(suffixDisplay[matchIndex], false)
                customSuffixMode = false
                customSuffixLayout.visibility = View.GONE
            } else {
                emailSuffixInput.setText(suffixDisplay.last(), false)
                customSuffixMode = true
                customSuffixLayout.visibility = View.VISIBLE
                customSuffixInput.setText(suffix.removePrefix("@"))
            }
        } else if (savedEmail.isNotEmpty()) {
            emailInput.setText(savedEmail)
        }
    }

    /**
     * Validation runs before any network work. The cached repository state is cleared and inputs
     * are locked while the request runs. The coroutine is tied to lifecycleScope, so it is
     * cancelled if the activity is destroyed.
     */
    private fun login() {
        clearErrors()
        val email = buildEmailAddress()
        val password = passwordInput.text?.toString().orEmpty()

        if (!validateInput(email, password)) return

        V2BoardRepository.clearCache()
        setLoading(true)

        lifecycleScope.launch {
            val result = V2BoardRepository.login(email, password)
            setLoading(false)
            result.onSuccess {
                Toast.makeText(this@LoginActivity, R.string.v2board_login_success, Toast.LENGTH_SHORT).show()
                syncNodesAfterLogin()
            }.onFailure { err ->
                val msg = if (err is V2BoardApiException) {
                    err.message
                } else {
                    getString(R.string.v2board_login_failed)
                }
                showError(msg ?: getString(R.string.v2board_login_failed))
            }
        }
    }

    private fun register() {
        clearErrors()
        val email = buildEmailAddress()
        val password = passwordInput.text?.toString().orEmpty()
        val confirmPassword = confirmPasswordInput.text?.toString().orEmpty()
        // A blank invite code is sent as null rather than as an empty string.
        val inviteCode = inviteCodeInput.text?.toString()?.trim()?.takeIf { it.isNotEmpty() }

        if (!validateInput(email, password)) return

        // The mismatch is checked only after validateInput passes, so it appears only when the
        // email and password are otherwise acceptable.
        if (password != confirmPassword) {
            confirmPasswordLayout.error = getString(R.string.v2board_error_password_mismatch)
            return
        }

        V2BoardRepository.clearCache()
        setLoading(true)

        lifecycleScope.launch {
            val result = V2BoardRepository.register(email, password, inviteCode)
            setLoading(false)
            result.onSuccess {
                Toast.makeText(this@LoginActivity, R.string.v2board_register_success, Toast.LENGTH_SHORT).show()
                syncNodesAfterLogin()
            }.onFailure { err ->
                val msg = if (err is V2BoardApiException) {
                    err.message
                } else {
                    getString(R.string.v2board_register_failed)
                }
                showError(msg ?: getString(R.string.v2board_register_failed))
            }
        }
    }

    /**
     * Locks the action button, the mode switch and the credential fields during a request. The
     * server URL field and the skip link are not changed here.
     */
    private fun setLoading(loading: Boolean) {
        progressBar.visibility = if (loading) View.VISIBLE else View.GONE
        loginButton.isEnabled = !loading
        switchModeText.isEnabled = !loading
        emailInput.isEnabled = !loading
        emailSuffixInput.isEnabled = !loading
        customSuffixInput.isEnabled = !loading
        passwordInput.isEnabled = !loading
        confirmPasswordInput.isEnabled = !loading
        inviteCodeInput.isEnabled = !loading
    }

    private fun loadConfig() {
        // Input stays locked while the config is fetched. Saved values are restored whichever way
        // the fetch turns out, so the form is always filled once it becomes editable.
        setLoading(true)
        lifecycleScope.launch {
            val loaded = ProConfigManager.fetchConfig()
            setLoading(false)
            if (loaded) {
                restoreSavedEmail()
            } else {
                restoreSavedEmail()
            }
        }
    }

    /**
     * The result of getUserInfo is not inspected. The synced-node toast appears only when
     * syncNodes succeeds, but the activity still reports RESULT_OK and closes either way, because
     * the login or registration already succeeded.
     */
    private fun syncNodesAfterLogin() {
        lifecycleScope.launch {
            V2BoardRepository.getUserInfo()
            val syncResult = V2BoardRepository.syncNodes()
            if (syncResult.isSuccess) {
                // On success this yields the count carried by the result, and 0 is only a default.
                val count = syncResult.getOrDefault(0)
                Toast.makeText(
                    this@LoginActivity,
                    getString(R.string.v2board_nodes_synced, count),
                    Toast.LENGTH_SHORT
                ).show()
            }
            setResult(RESULT_OK)
            finish()
        }
    }

    private fun showError(message: String) {
        errorText.text = message
        errorText.visibility = View.VISIBLE
    }

    private fun toggleMode() {
        registerMode = !registerMode
        // Rebuilds labels and field visibility for the new mode and clears any errors left from
        // the previous one.
        updateModeUi()
    }

    private fun updateModeUi() {
        if (registerMode) {
            titleText.text = getString(R.string.v2board_register_title)
            loginButton.text = getString(R.string.v2board_register)
            switchModeText.text = getString(R.string.v2board_switch_to_login)
            confirmPasswordLayout.visibility = View.VISIBLE
            inviteCodeLayout.visibility = View.VISIBLE

            // Keeps the toolbar title in step with the in-page title, since onCreate set it only
            // for the starting mode.
            supportActionBar?.title = getString(R.string.v2board_register_title)
        } else {
            titleText.text = getString(R.string.v2board_login_title)
            loginButton.text = getString(R.string.v2board_login)
            switchModeText.text = getString(R.string.v2board_switch_to_register)
            confirmPasswordLayout.visibility = View.GONE
            inviteCodeLayout.visibility = View.GONE

            supportActionBar?.title = getString(R.string.v2board_login_title)
        }
        // Without this, an error from the other mode, such as a password mismatch, would stay
        // visible on a field that is now hidden.
        clearErrors()
    }

    /**
     * Every check runs and errors accumulate, so all invalid fields are marked at once instead of
     * stopping at the first. The empty-prefix check reads the prefix field, while the format check
     * uses the built address. In custom mode, a blank suffix is reported on the custom field
     * rather than the email field.
     */
    private fun validateInput(email: String, password: String): Boolean {
        var valid = true

        val emailPrefix = emailInput.text?.toString()?.trim().orEmpty()
        if (emailPrefix.isEmpty()) {
            emailLayout.error = getString(R.string.v2board_error_email_required)
            valid = false
        } else if (customSuffixMode) {
            val customSuffix = customSuffixInput.text?.toString()?.trim().orEmpty()
            if (customSuffix.isEmpty()) {
                customSuffixLayout.error = getString(R.string.v2board_error_invalid_email)
                valid = false
            } else {
                if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                    emailLayout.error = getString(R.string.v2board_error_invalid_email)
                    valid = false
                }
            }
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            emailLayout.error = getString(R.string.v2board_error_invalid_email)
            valid = false
        }

        if (password.isEmpty()) {
            passwordLayout.error = getString(R.string.v2board_error_password_required)
            valid = false
        } else if (password.length < 6) {
            passwordLayout.error = getString(R.string.v2board_error_password_too_short)
            valid = false
        }

        return valid
    }
}
