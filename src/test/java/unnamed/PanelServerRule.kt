/*
 * Holds one PanelServer per test JVM in a lazily built companion value, so every rule instance
 * shares its port and data; each test resets the server before the app is pointed at it.
 */
package unnamed

import java.nio.file.Paths
import org.junit.rules.ExternalResource
import panelserver.PanelServer

/**
 * The replacement panel server (stubs/server), started once per test JVM on a free port; before each
 * test its state goes back to the seed data of stubs/panel-data.json and the app's panel API URL
 * setting points at it (so the test must run under Robolectric).
 * Use: `@get:Rule val panel = PanelServerRule()`, then `panel.baseUrl`, `panel.server`.
 */
class PanelServerRule : ExternalResource() {
    val server: PanelServer get() = shared
    val baseUrl: String get() = shared.baseUrl()

    override fun before() {
        shared.reset()
        ProxyPreferences.instance.setCliApiUrl(baseUrl)
    }

    companion object {
        private val shared by lazy { PanelServer(Paths.get("stubs/panel-data.json")).apply { start(0) } }
    }
}
