package com.talvinor.android

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import kotlinx.coroutines.runBlocking
import org.junit.rules.ExternalResource
import org.junit.runner.Description
import org.junit.runners.model.Statement
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import unnamed.PanelServerRule
import unnamed.ProxyPreferences
import unnamed.V2BoardRepository

/** Opens screens against the replacement panel and closes them after each test. */
class ScreenRule : ExternalResource() {
    val panel = PanelServerRule()
    private val controllers = ArrayList<ActivityController<*>>()

    override fun apply(base: Statement, description: Description): Statement =
        panel.apply(super.apply(base, description), description)

    override fun before() {
        // the settings outlive a test: start signed out, without cached plans or read notices
        ProxyPreferences.instance.resetState()
        ProxyPreferences.instance.planListCache = ""
        ProxyPreferences.instance.lastReadNoticeId = 0
        V2BoardRepository.clearCache()
        ProxyPreferences.instance.configUrl = panel.baseUrl
        ProxyPreferences.instance.setCliApiUrl(panel.baseUrl)
        ProxyPreferences.instance.avatarUrl = panel.baseUrl
    }

    override fun after() {
        controllers.forEach { if (!it.get().isDestroyed) it.pause().stop().destroy() }
    }

    fun <T : Activity> open(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().get()

    fun signIn(email: String = "pro@example.com") = runBlocking {
        V2BoardRepository.login(email, "password123").getOrThrow()
        V2BoardRepository.getSubscribe()
    }

    /** Runs the main looper until the condition holds (network calls finish on their own threads). */
    fun waitUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }
}

fun Activity.type(id: Int, text: String) = findViewById<TextView>(id).setText(text)

fun Activity.click(id: Int) = check(findViewById<View>(id).performClick())

fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

fun Activity.shown(id: Int) = findViewById<View>(id).visibility == View.VISIBLE
