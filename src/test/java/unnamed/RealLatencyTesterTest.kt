package unnamed

import com.talvinor.android.database.Profile
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class RealLatencyTesterTest {
    @get:Rule
    val panel = PanelServerRule()

    @Test
    fun measuresThroughSsLocalStandIn() = runBlocking {
        val app = RuntimeEnvironment.getApplication()
        app.applicationInfo.nativeLibraryDir = File("stubs/ss-local").absolutePath
        val nodes = panel.server.data().getAsJsonArray("nodes").map { it.asJsonObject }
        val id = (1..98).random().toLong()
        val (live, dead) = listOf(true, false).mapIndexed { i, isLive ->
            val n = nodes.first { it["live"].asBoolean == isLive }
            Profile(id = id + i, name = n["name"].asString, host = "127.0.0.1", remotePort = panel.server.endpointPort(n),
                password = n["password"].asString, method = n["method"].asString)
        }
        assertTrue(RealLatencyTester.testRealLatency(app, live, 3000) > 0)
        assertEquals(-1L, RealLatencyTester.testRealLatency(app, dead, 3000))
        assertEquals(-1L, RealLatencyTester.getCachedLatency(dead.id))
    }
}
